/* Stand-in for the Java Cloud Service management SDK's SSLService: the SSL trust certificates of an instance. */
package oracle.cloudlogic.javaservice.common.api.service.resource;

import oracle.cloudlogic.javaservice.common.api.ServiceManager;

public class SSLService {
    private final ServiceManager manager;

    public SSLService(ServiceManager manager) {
        this.manager = manager;
    }

    public CertificateService getSSLTrustService() {
        return new CertificateService(manager, "ssl");
    }
}
