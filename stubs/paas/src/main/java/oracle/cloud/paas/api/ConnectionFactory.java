/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.ConnectionFactory: opens a connection to a service's admin endpoint. */
package oracle.cloud.paas.api;

import java.net.URL;

public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    public static Connection createConnection(URL endpoint, String identityDomain, String user, String password) {
        return new Connection(endpoint, identityDomain, user, password);
    }
}
