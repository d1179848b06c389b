/* Stand-in for the Java Cloud Service management SDK's CertificateService: lists the certificates of one trust store of an instance. */
package oracle.cloudlogic.javaservice.common.api.service.resource;

import java.util.List;

import oracle.cloud.paas.client.PaasRestClient;
import oracle.cloud.paas.exception.ManagerException;
import oracle.cloudlogic.javaservice.common.api.ServiceManager;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.cloudlogic.javaservice.types.CertificateDescription;

import org.codehaus.jackson.type.TypeReference;

public class CertificateService {
    private final PaasRestClient client;
    private final String path;

    CertificateService(ServiceManager manager, String store) {
        this.client = manager.client();
        this.path = manager.instancePath() + "/certificates/" + store;
    }

    public List<CertificateDescription> listCertificates() throws ServiceException {
        try {
            return client.call("GET", path, null, new TypeReference<List<CertificateDescription>>() {
            });
        } catch (ManagerException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
