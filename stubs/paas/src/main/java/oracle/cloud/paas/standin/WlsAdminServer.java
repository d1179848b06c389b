/*
 * Stand-in for the administration server of a Java Cloud Service instance's WebLogic domain, as
 * reached through the instance's SSH tunnel: an HTTP server on 127.0.0.1 answering WebLogic's REST
 * management call that the WebLogic deployment helper stand-in makes,
 *  GET /management/weblogic/latest/domainRuntime   {"name": domain} with the administrator's Basic
 *  credentials (401 otherwise).
 * Tests: WlsAdminServer.start(domainName, user, password), port() (the instance's deployment
 * channel port), requests() (the management calls answered).
 */
package oracle.cloud.paas.standin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

public final class WlsAdminServer {
    public static final String DOMAIN_RUNTIME_PATH = "/management/weblogic/latest/domainRuntime";

    private final HttpServer server;
    private final String domainName;
    private final String user;
    private final String password;
    private final AtomicInteger requests = new AtomicInteger();

    private WlsAdminServer(String domainName, String user, String password) {
        this.domainName = domainName;
        this.user = user;
        this.password = password;
        server = Http.serve("wls-admin", this::handle);
    }

    public static WlsAdminServer start(String domainName, String user, String password) {
        return new WlsAdminServer(domainName, user, password);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The number of management calls answered with the domain. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!Http.path(ex).equals(DOMAIN_RUNTIME_PATH) || !ex.getRequestMethod().equals("GET")) {
            Http.send(ex, 404, "application/json", "{\"detail\":\"Not found\"}");
            return;
        }
        String[] credentials = Http.basicCredentials(ex);
        if (credentials == null || !credentials[0].equals(user) || !credentials[1].equals(password)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"weblogic\"");
            Http.send(ex, 401, "application/json", "{\"detail\":\"Unauthorized\"}");
            return;
        }
        requests.incrementAndGet();
        Http.send(ex, 200, "application/json", new ObjectMapper().writeValueAsBytes(Map.of("name", domainName)));
    }
}
