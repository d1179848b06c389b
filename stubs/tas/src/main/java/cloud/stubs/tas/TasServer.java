/*
 * Stand-in for the cloud's tenant administration service (TAS): answers the paged GET of a domain's
 * service registrations at /itas/{domain}/tas/api/v1/globalServiceRegistrations, checking the
 * Basic credentials, from the users and service instances that a test or the example registers.
 */
package cloud.stubs.tas;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TasServer {

    private static final String PATH = "/tas/api/v1/globalServiceRegistrations";

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final List<Map<String, Object>> services = new ArrayList<>();

    private TasServer(final HttpServer server) {
        this.server = server;
    }

    public static TasServer start() throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final TasServer tas = new TasServer(server);
        server.createContext("/itas/", tas::handle);
        server.start();
        return tas;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL a profile's TasUrl names for the domain. */
    public String url(final String domain) {
        return baseUrl() + "/itas/" + domain + PATH;
    }

    public synchronized void addUser(final String domain, final String user, final String password) {
        passwords.put(domain + ":" + user, password);
    }

    /** Registers a service instance; endPoints maps an end point type (REST, APP, ...) to its URL. */
    public synchronized void addService(final String domain, final String name, final String type, final String status,
            final Map<String, String> endPoints, final boolean admin) {
        final Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", type + "-" + name);
        item.put("serviceInstanceName", name);
        item.put("serviceType", type);
        item.put("status", status);
        item.put("serviceSubscriptionType", "PRODUCTION");
        item.put("identityDomain", Map.of("name", domain));
        final List<Map<String, String>> urls = new ArrayList<>();
        endPoints.forEach((t, u) -> urls.add(Map.of("type", t, "url", u)));
        item.put("serviceInstanceEndPoints", urls);
        item.put("effectiveRolesStatus", "KNOWN");
        item.put("effectiveRoles", List.of(Map.of("roleName", admin ? "ADMIN" : "USER", "isAdmin", admin)));
        services.add(item);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/", 4);
        final String domain = path.length > 2 ? path[2] : "";
        final String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        Object body;
        if (!exchange.getRequestMethod().equals("GET") || path.length < 4 || !("/" + path[3]).equals(PATH)) {
            status = 404;
            body = Map.of("message", "Not found");
        } else if (!authorized(domain, auth)) {
            status = 401;
            body = Map.of("message", "Unauthorized");
        } else {
            body = page(domain, query(exchange.getRequestURI().getRawQuery()));
        }
        final byte[] bytes = new ObjectMapper().writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized boolean authorized(final String domain, final String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        final String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(passwords.get(domain + ":" + credentials[0]));
    }

    private synchronized Map<String, Object> page(final String domain, final Map<String, String> query) {
        final String named = query.getOrDefault("identityDomainName", domain);
        final List<String> excluded = Arrays.asList(query.getOrDefault("excludedStatuses", "").split(","));
        final List<Map<String, Object>> matching = new ArrayList<>();
        for (final Map<String, Object> item : services) {
            @SuppressWarnings("unchecked")
            final String itemDomain = ((Map<String, String>) item.get("identityDomain")).get("name");
            if (itemDomain.equalsIgnoreCase(named) && !excluded.contains(item.get("status"))) {
                matching.add(item);
            }
        }
        final int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        final int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        final int end = Math.min(matching.size(), offset + limit);
        final Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", offset < end ? matching.subList(offset, end) : List.of());
        page.put("hasMore", end < matching.size());
        return page;
    }

    private static Map<String, String> query(final String raw) {
        final Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (final String pair : raw.split("&")) {
                final String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
