/*
 * Stand-in for the Java Cloud Service management SDK's ServiceManagerFactory: creates a ServiceManager
 * for a kind of transport ("javacloud-rest" is the one served), an admin URL, credentials and
 * properties (identitydomain, serviceinstance).
 */
package oracle.cloudlogic.javaservice.common.api;

import java.util.Map;

import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceNotAvailableException;

public final class ServiceManagerFactory {
    private ServiceManagerFactory() {
    }

    public static ServiceManager createServiceManager(String kind, String adminUrl, String user, byte[] password,
            Map<String, Object> properties) throws ServiceException {
        if (!"javacloud-rest".equals(kind)) {
            throw new ServiceNotAvailableException("Unknown service manager kind " + kind);
        }
        return new ServiceManager(adminUrl, user, password, properties);
    }
}
