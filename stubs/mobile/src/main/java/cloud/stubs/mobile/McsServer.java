/*
 * Stand-in for the mobile cloud service's backend: an HTTP server on 127.0.0.1 answering
 *  GET /internal-tools/1.0/envs   200 with an empty list of environments ({"items":[]}; the
 *                                 caller only checks the status)
 * to a user registered for the domain given in X-ID-TENANT-NAME, with Basic credentials (401
 * otherwise). Users are kept in memory.
 * Tests: McsServer.start(), addUser(domain, user, password), baseUrl() (the profile's McsBaseUrl).
 */
package cloud.stubs.mobile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class McsServer {

    private final HttpServer server;
    /** "domain/user" to password. */
    private final Map<String, String> users = new ConcurrentHashMap<>();

    private McsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static McsServer start() throws IOException {
        return new McsServer();
    }

    /** The mobile backend's base URL, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addUser(final String domain, final String user, final String password) {
        users.put(domain.toLowerCase() + "/" + user, password);
    }

    private void handle(final HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        if (!"GET".equals(ex.getRequestMethod()) || !path.equals("/internal-tools/1.0/envs")) {
            send(ex, 404, "{\"message\":\"Not found\"}");
            return;
        }
        final String domain = ex.getRequestHeaders().getFirst("X-ID-TENANT-NAME");
        final String header = ex.getRequestHeaders().getFirst("Authorization");
        String[] credentials = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        }
        if (domain == null || credentials == null || credentials.length < 2
            || !credentials[1].equals(users.get(domain.toLowerCase() + "/" + credentials[0]))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"mcs\"");
            send(ex, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        send(ex, 200, "{\"items\":[]}");
    }

    private static void send(final HttpExchange ex, final int code, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
