/*
 * Stand-in for the Java Cloud Service management SDK's ServiceManager: hands out management services
 * of one service instance; they talk to the instance's admin endpoint.
 */
package oracle.cloudlogic.javaservice.common.api;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oracle.cloud.paas.client.PaasRestClient;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceNotAvailableException;
import oracle.cloudlogic.javaservice.common.api.service.ResourceManagerService;
import oracle.cloudlogic.javaservice.common.api.service.resource.KeyStoreManagerService;

public class ServiceManager implements Closeable {
    private final PaasRestClient client;
    private final String instancePath;

    ServiceManager(String adminUrl, String user, byte[] password, Map<String, Object> properties)
            throws ServiceException {
        String domain = (String) properties.get("identitydomain");
        try {
            this.client = new PaasRestClient(new URL(adminUrl), domain, user,
                    new String(password, StandardCharsets.UTF_8));
        } catch (MalformedURLException e) {
            throw new ServiceException("Bad admin URL " + adminUrl, e);
        }
        this.instancePath = PaasRestClient.instancePath(domain, (String) properties.get("serviceinstance"));
    }

    public PaasRestClient client() {
        return client;
    }

    /** Path of the instance below the client's base, /instances/{domain}/{service}. */
    public String instancePath() {
        return instancePath;
    }

    public <T> T getService(Class<T> type) throws ServiceException {
        if (type == ResourceManagerService.class) {
            return type.cast(new ResourceManagerService(this));
        }
        if (type == KeyStoreManagerService.class) {
            return type.cast(new KeyStoreManagerService(this));
        }
        throw new ServiceNotAvailableException("Service not available: " + type.getName());
    }

    @Override
    public void close() throws IOException {
    }
}
