/*
 * Stand-in for the JaaS REST API of the Java Cloud Service (WebLogic service instances): an HTTP
 * server on 127.0.0.1 answering, with basic authentication,
 *  GET {base}jaas/api/v1.1/instances/{domain}           {"services":[{"service_name","status","version","wlsVersion"}]}
 *  GET {base}jaas/api/v1.1/instances/{domain}/{service} {"service_name","status","wls_admin_url",
 *      "wls_deployment_channel_port","domain_name","content_url","secure_content_url"}
 * Identity domains are matched without regard to case. Instances are kept in memory.
 * Tests: JaasServer.start(), addInstance(domain, service, user, password) and its setters, baseUrl().
 */
package oracle.cloud.paas.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

public final class JaasServer {
    public static final String API_PATH = "/jaas/api/v1.1/instances/";

    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    /** Service instances in the order they were added, keyed by lower-cased domain then service name. */
    private final Map<String, Map<String, Instance>> domains = new ConcurrentHashMap<>();

    private JaasServer() {
        server = Http.serve("jaas-service", this::handle);
    }

    public static JaasServer start() {
        return new JaasServer();
    }

    /** The REST base URL, with a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public Instance addInstance(String identityDomain, String service, String user, String password) {
        Instance instance = new Instance(service, user, password);
        domains.computeIfAbsent(identityDomain.toLowerCase(), k -> new LinkedHashMap<>()).put(service, instance);
        return instance;
    }

    /** One WebLogic service instance; fields default to a running 12.2.1 instance on 127.0.0.1. */
    public static final class Instance {
        final String user;
        final String password;
        final Map<String, Object> fields = new LinkedHashMap<>();

        Instance(String service, String user, String password) {
            this.user = user;
            this.password = password;
            fields.put("service_name", service);
            fields.put("status", "Running");
            fields.put("version", "16.1.1");
            fields.put("wlsVersion", "12.2.1.0.0");
            fields.put("wls_admin_url", "http://127.0.0.1:7001/console");
            fields.put("wls_deployment_channel_port", 22);
            fields.put("domain_name", service + "_domain");
            fields.put("content_url", "http://127.0.0.1:8080");
            fields.put("secure_content_url", "https://127.0.0.1:8443");
        }

        public Instance status(String status) {
            fields.put("status", status);
            return this;
        }

        public Instance version(String version, String wlsVersion) {
            fields.put("version", version);
            fields.put("wlsVersion", wlsVersion);
            return this;
        }

        public Instance admin(String wlsAdminUrl, int deploymentChannelPort, String domainName) {
            fields.put("wls_admin_url", wlsAdminUrl);
            fields.put("wls_deployment_channel_port", deploymentChannelPort);
            fields.put("domain_name", domainName);
            return this;
        }

        public Instance content(String contentUrl, String secureContentUrl) {
            fields.put("content_url", contentUrl);
            fields.put("secure_content_url", secureContentUrl);
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = Http.path(ex);
        if (!path.startsWith(API_PATH) || !ex.getRequestMethod().equals("GET")) {
            Http.send(ex, 404, "application/json", "{\"message\":\"Not found\"}");
            return;
        }
        String[] seg = path.substring(API_PATH.length()).split("/");
        Map<String, Instance> domain = domains.get(seg[0].toLowerCase());
        String[] credentials = Http.basicCredentials(ex);
        boolean allowed = domain != null && credentials != null && domain.values().stream()
                .anyMatch(i -> i.user.equals(credentials[0]) && i.password.equals(credentials[1]));
        if (!allowed) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"JaaS\"");
            Http.send(ex, 401, "application/json", "{\"message\":\"Authentication failed\"}");
            return;
        }
        Object answer;
        if (seg.length == 1) {
            List<Map<String, Object>> services = new ArrayList<>();
            for (Instance i : domain.values()) {
                Map<String, Object> s = new LinkedHashMap<>();
                for (String k : new String[] { "service_name", "status", "version", "wlsVersion" }) {
                    s.put(k, i.fields.get(k));
                }
                services.add(s);
            }
            answer = Map.of("services", services);
        } else {
            Instance i = domain.get(seg[1]);
            if (i == null) {
                Http.send(ex, 404, "application/json", "{\"message\":\"No service instance " + seg[1] + "\"}");
                return;
            }
            answer = i.fields;
        }
        Http.send(ex, 200, "application/json", mapper.writeValueAsBytes(answer));
    }
}
