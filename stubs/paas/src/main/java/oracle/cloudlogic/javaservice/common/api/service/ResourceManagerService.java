/* Stand-in for the Java Cloud Service management SDK's ResourceManagerService: gives the resource services (SSL, ...). */
package oracle.cloudlogic.javaservice.common.api.service;

import oracle.cloudlogic.javaservice.common.api.ServiceManager;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceNotAvailableException;
import oracle.cloudlogic.javaservice.common.api.service.resource.SSLService;

public class ResourceManagerService {
    private final ServiceManager manager;

    public ResourceManagerService(ServiceManager manager) {
        this.manager = manager;
    }

    public <T> T getResourceService(Class<T> type) throws ServiceException {
        if (type == SSLService.class) {
            return type.cast(new SSLService(manager));
        }
        throw new ServiceNotAvailableException("Resource service not available: " + type.getName());
    }
}
