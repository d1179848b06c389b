/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.Connection: credentials for one admin endpoint, handing out managers. */
package oracle.cloud.paas.api;

import java.net.URL;

import oracle.cloud.paas.client.PaasRestClient;

public class Connection {
    private final PaasRestClient client;

    Connection(URL endpoint, String identityDomain, String user, String password) {
        this.client = new PaasRestClient(endpoint, identityDomain, user, password);
    }

    public ApplicationManager getApplicationManager() {
        return new ApplicationManager(client);
    }

    public LibraryManager getLibraryManager() {
        return new LibraryManager(client);
    }

    /** Each request opens and closes its own HTTP connection, so nothing is held here. */
    public void release() {
    }
}
