/* Stand-in for the Java Cloud Service management SDK's KeyStoreManagerService: the domain-level (web services security) trust certificates. */
package oracle.cloudlogic.javaservice.common.api.service.resource;

import oracle.cloudlogic.javaservice.common.api.ServiceManager;

public class KeyStoreManagerService {
    private final ServiceManager manager;

    public KeyStoreManagerService(ServiceManager manager) {
        this.manager = manager;
    }

    public CertificateService getDomainLevelTrustService() {
        return new CertificateService(manager, "wss");
    }
}
