/*
 * Stand-in for the cloud's database service REST API: keeps a domain's database instances in memory and
 * answers, under /paas/service/dbcs/api/v1.1/instances/{domain}, the instance list (GET), an instance's
 * details (GET .../{name}), create (POST JSON, 202 with a Location), delete (DELETE .../{name}, 202) and
 * start/stop/restart (POST .../{name} with {"lifecycleState": "Start"|"Stop"|"Restart"}, 202 with a
 * Location), and the job status those Locations name; /jaas/db/api/v1.1/instances/{domain} gives the list
 * too (the access check). Requests need Basic credentials of a user registered for the domain and the
 * X-ID-TENANT-NAME header. An instance's details name the database that stands in for it: a PostgreSQL
 * database on 127.0.0.1:5432 (the PostgreSQL server postgres-setup.sh starts), named by the instance's SID, or
 * by its PDB name when it has one.
 */
package cloud.stubs.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DbaasServer {

    private static final String API = "/paas/service/dbcs/api/v1.1/instances/";
    private static final String ACCESS_API = "/jaas/db/api/v1.1/instances/";
    /** Where the instances' databases are: host and port of the PostgreSQL server. */
    private static final String DATABASE_HOST = "127.0.0.1";
    private static final int DATABASE_PORT = 5432;

    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> instances = new HashMap<>();
    private final Map<String, Map<String, Object>> jobs = new HashMap<>();
    private int jobCount;

    private DbaasServer(final HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 on a free port. */
    public static DbaasServer start() throws IOException {
        return start(0);
    }

    /** Starts the server on 127.0.0.1 on the given port (0: a free one). */
    public static DbaasServer start(final int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final DbaasServer dbaas = new DbaasServer(server);
        server.createContext(API, dbaas::handle);
        server.createContext(ACCESS_API, dbaas::handle);
        server.start();
        return dbaas;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The REST end point to list for the domain's DBAAS service (the client appends the API path to it). */
    public String restUrl() {
        return baseUrl() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(final String domain, final String user, final String password) {
        passwords.put(key(domain) + ":" + user, password);
    }

    /** Adds a running instance whose database is named by sid, or by pdbName when not null. */
    public synchronized void addInstance(final String domain, final String serviceName, final String version,
            final String sid, final String pdbName) {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("sid", sid);
        params.put("pdb", pdbName);
        params.put("backupDestination", "NONE");
        final Map<String, Object> request = new LinkedHashMap<>();
        request.put("serviceName", serviceName);
        request.put("version", version);
        request.put("level", "PAAS");
        request.put("edition", "EE");
        request.put("shape", "oc3");
        request.put("subscriptionType", "MONTHLY");
        request.put("parameters", List.of(params));
        create(domain, "system", request);
    }

    /** The status of an instance ("Running", "Stopped"), or null when there is none. */
    public synchronized String status(final String domain, final String serviceName) {
        final Map<String, Object> instance = domainInstances(domain).get(serviceName);
        return instance != null ? (String) instance.get("status") : null;
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        final boolean access = path.startsWith(ACCESS_API);
        final String[] parts = path.substring((access ? ACCESS_API : API).length()).split("/");
        final String domain = parts[0];
        final String location = baseUrl() + API + domain;
        final byte[] body = readAll(exchange.getRequestBody());
        int status;
        Object answer;
        synchronized (this) {
            final String user = user(domain, exchange);
            if (user == null) {
                status = 401;
                answer = Map.of("message", "Unauthorized");
            } else if (parts.length == 1 && method.equals("GET")) {
                status = 200;
                answer = list(domain, location);
            } else if (access) {
                status = 404;
                answer = Map.of("message", "Not found");
            } else if (parts.length == 1 && method.equals("POST")) {
                final Map<?, ?> request = mapper.readValue(body, Map.class);
                final String error = create(domain, user, request);
                status = error == null ? 202 : 400;
                answer = error == null ? Map.of("service_name", request.get("serviceName")) : Map.of("message", error);
                if (error == null) {
                    exchange.getResponseHeaders().set("Location", job(domain, "create", (String) request.get("serviceName")));
                }
            } else if (parts.length == 5 && parts[1].equals("status") && method.equals("GET") && jobs.containsKey(parts[4])) {
                status = 200;
                answer = jobs.get(parts[4]);
            } else if (parts.length == 2 && domainInstances(domain).containsKey(parts[1])) {
                final String name = parts[1];
                final Map<String, Object> instance = domainInstances(domain).get(name);
                if (method.equals("GET")) {
                    status = 200;
                    answer = details(instance, location + "/" + name);
                } else if (method.equals("DELETE")) {
                    domainInstances(domain).remove(name);
                    status = 202;
                    answer = Map.of("service_name", name);
                    exchange.getResponseHeaders().set("Location", job(domain, "delete", name));
                } else if (method.equals("POST")) {
                    final Object state = mapper.readValue(body, Map.class).get("lifecycleState");
                    if ("Start".equals(state) || "Restart".equals(state) || "Stop".equals(state)) {
                        instance.put("status", "Stop".equals(state) ? "Stopped" : "Running");
                        instance.put("last_modified_time", Instant.now().toString());
                        status = 202;
                        answer = Map.of("service_name", name);
                        exchange.getResponseHeaders().set("Location",
                                job(domain, ((String) state).toLowerCase(Locale.ROOT), name));
                    } else {
                        status = 400;
                        answer = Map.of("message", "Unknown lifecycleState: " + state);
                    }
                } else {
                    status = 405;
                    answer = Map.of("message", "Method not allowed");
                }
            } else {
                status = 404;
                answer = Map.of("message", "Not found: " + path);
            }
        }
        final byte[] bytes = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* The user the request's Basic credentials name, when registered for the domain and the tenant header names it. */
    private String user(final String domain, final HttpExchange exchange) {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        final String tenant = exchange.getRequestHeaders().getFirst("X-ID-TENANT-NAME");
        if (header == null || !header.startsWith("Basic ") || tenant == null || !tenant.equalsIgnoreCase(domain)) {
            return null;
        }
        final String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        final boolean known = credentials.length == 2 && credentials[1].equals(passwords.get(key(domain) + ":" + credentials[0]));
        return known ? credentials[0] : null;
    }

    private Map<String, Object> list(final String domain, final String location) {
        final List<Map<String, Object>> services = new ArrayList<>();
        for (final Map<String, Object> instance : domainInstances(domain).values()) {
            final Map<String, Object> summary = new LinkedHashMap<>();
            for (final String field : new String[] { "service_name", "version", "status", "description", "identity_domain",
                    "creation_time", "last_modified_time", "created_by" }) {
                summary.put(field, instance.get(field));
            }
            summary.put("service_uri", location + "/" + instance.get("service_name"));
            services.add(summary);
        }
        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("uri", location);
        answer.put("service_type", "dbaas");
        answer.put("services", services);
        return answer;
    }

    private Map<String, Object> details(final Map<String, Object> instance, final String uri) {
        final Map<String, Object> answer = new LinkedHashMap<>(instance);
        answer.put("service_uri", uri);
        final String database = instance.get("pdbName") != null
                ? DATABASE_HOST + ":" + DATABASE_PORT + "/" + instance.get("pdbName")
                : DATABASE_HOST + ":" + DATABASE_PORT + ":" + instance.get("sid");
        answer.put("listenerPort", DATABASE_PORT);
        answer.put("em_url", "https://" + DATABASE_HOST + ":5500/em");
        answer.put("connect_descriptor", database);
        return answer;
    }

    /* Adds an instance from a create request; gives the reason when the request is refused. */
    private String create(final String domain, final String user, final Map<?, ?> request) {
        final Object name = request.get("serviceName");
        final List<?> parameters = (List<?>) request.get("parameters");
        final Map<?, ?> params = parameters != null && !parameters.isEmpty() ? (Map<?, ?>) parameters.get(0) : Map.of();
        for (final String field : new String[] { "serviceName", "version", "level", "edition", "shape", "subscriptionType" }) {
            if (request.get(field) == null) {
                return "Missing " + field;
            }
        }
        if (params.get("sid") == null) {
            return "Missing parameters[0].sid";
        }
        if (domainInstances(domain).containsKey(name)) {
            return "A service named " + name + " exists already";
        }
        final String now = Instant.now().toString();
        final Map<String, Object> instance = new LinkedHashMap<>();
        instance.put("service_name", name);
        instance.put("version", request.get("version"));
        // A new instance is Running at once, whereas the real service reports it as still being
        // created while the database is built, which takes a long time.
        instance.put("status", "Running");
        instance.put("description", request.get("description"));
        instance.put("identity_domain", domain);
        instance.put("creation_time", now);
        instance.put("last_modified_time", now);
        instance.put("created_by", user);
        instance.put("num_nodes", 1);
        instance.put("level", request.get("level"));
        instance.put("edition", request.get("edition"));
        instance.put("shape", request.get("shape"));
        instance.put("subscriptionType", request.get("subscriptionType"));
        instance.put("backup_destination", params.get("backupDestination") != null ? params.get("backupDestination") : "NONE");
        if (params.get("cloudStorageContainer") != null) {
            instance.put("cloud_storage_container", params.get("cloudStorageContainer"));
        }
        instance.put("sid", params.get("sid"));
        if (params.get("pdb") != null) {
            instance.put("pdbName", params.get("pdb"));
        }
        instance.put("charset", params.get("charset"));
        instance.put("ncharset", params.get("ncharset"));
        instance.put("compute_site_name", "local");
        domainInstances(domain).put((String) name, instance);
        return null;
    }

    /* Records a finished job for an operation and gives its status URL. */
    private String job(final String domain, final String operation, final String name) {
        // Every job is stored as Succeeded at once, so polling a Location never shows a job in
        // progress, unlike the real service, whose create, delete and lifecycle jobs run for some
        // time before they finish.
        final String id = String.valueOf(++jobCount);
        final Map<String, Object> job = new LinkedHashMap<>();
        job.put("job_id", id);
        job.put("operation", operation);
        job.put("service_name", name);
        job.put("status", "Succeeded");
        jobs.put(id, job);
        return baseUrl() + API + domain + "/status/" + operation + "/job/" + id;
    }

    private Map<String, Map<String, Object>> domainInstances(final String domain) {
        return instances.computeIfAbsent(key(domain), d -> new LinkedHashMap<>());
    }

    private static String key(final String domain) {
        return domain.toLowerCase(Locale.ROOT);
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
