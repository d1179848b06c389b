/*
 * Stand-in for the cloud's application container service REST API, below
 * /paas/service/apaas/api/v1.1/apps/{domain}: list (outputLevel=verbose adds the instances), get,
 * multipart POST create and PUT update (name, runtime, subscription, archiveURL, notes, deployment
 * file), DELETE, POST start/stop/restart, PUT instances (scale, JSON), POST/GET of an instance's logs
 * and recordings, and the status of each operation at the URL of its Location header. It checks the
 * Basic credentials and X-ID-TENANT-NAME against the users a test registers; archives are read from
 * the domain's Swift account with the caller's credentials, through the storage SDK stand-in
 * (archiveURL is "container/object" there)
 * and must be zips holding manifest.json; log and recording files are zips it puts into the
 * container _apaas of that account, as is the server.out of a failed deployment, whose link its
 * messages end with. Applications, instances (with what happened to them), logs and recordings
 * are kept in memory. Application operations finish before the answer; logs and recordings are
 * made in the background, their status InProgress until the zip is stored.
 */
package cloud.stubs.apaas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.CloudStorageConfig;
import oracle.cloud.storage.CloudStorageFactory;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.MinimalPrettyPrinter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ApaasServer {

    private static final String BASE = "/paas/service/apaas/api/v1.1/apps/";
    private static final String LOGS_CONTAINER = "_apaas";

    private final HttpServer server;
    private final String storageServiceUrl;
    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "apaas-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<Integer, Op> ops = new HashMap<>();
    private int lastOp;

    private static final class App {
        String domain, name, runtime, subscription, archiveURL, notes, memory = "1G", status = "NEW";
        String command;
        int deployments;
        final List<Inst> instances = new ArrayList<>();
    }

    private static final class Inst {
        final String name;
        String status = "RUNNING";
        final List<String> events = new ArrayList<>();
        final List<Map<String, Object>> logs = new ArrayList<>();
        final List<Map<String, Object>> recordings = new ArrayList<>();

        Inst(final String name) {
            this.name = name;
        }
    }

    private static final class Op {
        final int id;
        final String app, activity;
        volatile String opStatus = "InProgress";
        final List<String> messages = new ArrayList<>();

        Op(final int id, final String app, final String activity) {
            this.id = id;
            this.app = app;
            this.activity = activity;
        }
    }

    /** A refused request: its status code and message. */
    private static final class Refused extends Exception {
        final int status;

        Refused(final int status, final String message) {
            super(message);
            this.status = status;
        }
    }

    private ApaasServer(final HttpServer server, final String storageServiceUrl) {
        this.server = server;
        this.storageServiceUrl = storageServiceUrl;
    }

    /** Starts the service; storageServiceUrl is Swift's URL (its login is at storageServiceUrl/auth/v1.0). */
    public static ApaasServer start(final String storageServiceUrl) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ApaasServer apaas = new ApaasServer(server, storageServiceUrl);
        server.createContext(BASE, apaas::handle);
        server.createContext("/web/", apaas::serveWeb);
        server.start();
        return apaas;
    }

    /** The REST end point the TAS listing names for the service (the API path is appended to it). */
    public String restUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void addUser(final String domain, final String user, final String password) {
        passwords.put(domain.toLowerCase() + ":" + user, password);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        String location = null;
        try {
            final String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
            final String[] credentials = authorize(exchange, path[0]);
            final String method = exchange.getRequestMethod();
            final Object result = route(method, path, credentials, exchange);
            if (result instanceof Op) {
                status = 202;
                location = appsUrl(path[0]) + "/" + ((Op) result).app + "/opStatus/" + ((Op) result).id;
                body = opStatus((Op) result, path[0]);
            } else {
                body = result;
            }
        } catch (final Refused r) {
            status = r.status;
            body = Map.of("message", r.getMessage());
        }
        final ObjectMapper mapper = new ObjectMapper();
        final byte[] bytes = mapper.writer(new MinimalPrettyPrinter() {
            @Override
            public void writeObjectFieldValueSeparator(final JsonGenerator jg) throws IOException {
                jg.writeRaw(": ");
            }
        }).writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The web URL of an application: what it runs while it is running. */
    private void serveWeb(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/");
        final String text;
        int status = 200;
        synchronized (this) {
            final App app = path.length == 4 ? apps.get(path[2] + "/" + path[3]) : null;
            if (app == null) {
                status = 404;
                text = "No such application";
            } else if (!app.status.equals("RUNNING")) {
                status = 503;
                text = app.name + " is " + app.status;
            } else {
                text = app.name + ": " + app.command + " (release " + app.deployments + " from " + app.archiveURL + ") on "
                    + app.instances.size() + " instance(s)";
            }
        }
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(final String method, final String[] path, final String[] credentials, final HttpExchange exchange)
            throws Refused, IOException {
        final String domain = path[0];
        String key = "none";
        if (path.length == 2) {
            key = method + " app";
        } else if (path.length == 3 || (path.length == 4 && path[2].equals("opStatus"))) {
            key = method + " " + path[2];
        } else if (path.length == 5 && path[2].equals("instances")) {
            key = method + " " + path[4];
        }
        if (path.length == 1 && method.equals("GET")) {
            final boolean verbose = "outputLevel=verbose".equals(exchange.getRequestURI().getQuery());
            final List<Object> list = new ArrayList<>();
            synchronized (this) {
                for (final App app : apps.values()) {
                    if (app.domain.equals(domain)) {
                        list.add(describe(app, verbose));
                    }
                }
            }
            return Map.of("applications", list);
        }
        if (path.length == 1 && method.equals("POST")) {
            return create(domain, Multipart.read(exchange), credentials);
        }
        if (key.equals("GET opStatus")) {
            return opStatus(op(path), domain);
        }
        final App app = app(domain, path.length > 1 ? path[1] : "");
        switch (key) {
            case "GET app":
                return describe(app, true);
            case "PUT app":
                return update(app, Multipart.read(exchange), credentials);
            case "DELETE app":
                return delete(app);
            case "POST start":
            case "POST stop":
            case "POST restart":
                return lifecycle(app, path[2]);
            case "PUT instances":
                return scale(app, exchange.getRequestBody().readAllBytes());
            case "POST logs":
            case "POST recordings":
                return generate(app, instance(app, path[3]), path[4], credentials);
            case "GET logs":
                return files(instance(app, path[3]), "logs");
            case "GET recordings":
                return files(instance(app, path[3]), "recordings");
            default:
                throw new Refused(404, "No such resource: " + method + " " + exchange.getRequestURI().getPath());
        }
    }

    // ---- applications

    private Op create(final String domain, final Map<String, byte[]> params, final String[] credentials)
            throws Refused, IOException {
        final String name = text(params, "name");
        final String runtime = text(params, "runtime");
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9]*")) {
            throw new Refused(400, "Invalid application name: " + name);
        }
        if (!"java".equals(runtime) && !"node".equals(runtime)) {
            throw new Refused(400, "Unsupported runtime: " + runtime);
        }
        synchronized (this) {
            if (apps.containsKey(domain + "/" + name)) {
                throw new Refused(409, "Application " + name + " already exists.");
            }
        }
        final App app = new App();
        app.domain = domain;
        app.name = name;
        app.runtime = runtime;
        app.subscription = text(params, "subscription") == null ? "Hourly" : text(params, "subscription");
        final Op op = newOp(name, "Creating Application");
        final List<String> failure = withLog(app, deploy(app, params, credentials), credentials);
        synchronized (this) {
            if (failure == null) {
                app.status = "RUNNING";
                apps.put(domain + "/" + name, app);
            }
            finish(op, failure);
        }
        return op;
    }

    private Op update(final App app, final Map<String, byte[]> params, final String[] credentials)
            throws Refused, IOException {
        final Op op = newOp(app.name, "Deploying Release");
        final List<String> failure = withLog(app, deploy(app, params, credentials), credentials);
        synchronized (this) {
            if (failure == null) {
                app.status = "RUNNING";
            }
            finish(op, failure);
        }
        return op;
    }

    /**
     * Reads and checks the archive and the deployment file; on success makes them the application's
     * release and (re)starts its instances. Returns the messages of a failure, or null.
     */
    private List<String> deploy(final App app, final Map<String, byte[]> params, final String[] credentials)
            throws Refused, IOException {
        final String archiveURL = text(params, "archiveURL");
        if (archiveURL == null || archiveURL.indexOf('/') <= 0) {
            throw new Refused(400, "archiveURL must name container/object in the storage service: " + archiveURL);
        }
        final int slash = archiveURL.indexOf('/');
        final byte[] archive;
        try (InputStream in = storage(app.domain, credentials).retrieveObject(archiveURL.substring(0, slash), archiveURL.substring(slash + 1))) {
            archive = in.readAllBytes();
        } catch (final UncheckedIOException e) {
            throw new Refused(502, "The storage service of " + app.domain + " could not be reached: " + e.getMessage());
        } catch (final RuntimeException e) {
            throw new Refused(400, "Archive " + archiveURL + " not found in the storage service: " + e.getMessage());
        }
        final List<String> failure = new ArrayList<>();
        failure.add("Deployment of " + app.name + " failed.");
        String command = null;
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry(), entries++) {
                if (e.getName().equals("manifest.json")) {
                    final Object value = new ObjectMapper().readValue(zip.readAllBytes(), Map.class).get("command");
                    command = value == null ? "" : value.toString();
                }
            }
        } catch (final IOException e) {
            entries = -1;
        }
        if (entries <= 0) {
            failure.add("Archive " + archiveURL + " is not a valid zip archive.");
            return failure;
        }
        if (command == null) {
            failure.add("Archive " + archiveURL + " has no manifest.json at its root.");
            return failure;
        }
        int count = app.instances.isEmpty() ? 1 : app.instances.size();
        String memory = app.memory;
        if (params.containsKey("deployment")) {
            try {
                final Map<?, ?> deployment = new ObjectMapper().readValue(params.get("deployment"), Map.class);
                count = deployment.containsKey("instances") ? Integer.parseInt(deployment.get("instances").toString()) : count;
                memory = deployment.containsKey("memory") ? deployment.get("memory").toString() : memory;
            } catch (final IOException | NumberFormatException e) {
                failure.add("Invalid deployment descriptor: " + e.getMessage());
                return failure;
            }
        }
        synchronized (this) {
            app.archiveURL = archiveURL;
            app.notes = text(params, "notes");
            app.command = command;
            app.memory = memory;
            app.deployments++;
            resize(app, count);
            for (final Inst inst : app.instances) {
                inst.status = "RUNNING";
                event(inst, "Deployed release " + app.deployments + " from " + archiveURL + " (" + memory + ")");
                event(inst, "Started: " + command);
            }
        }
        return null;
    }

    private synchronized Op delete(final App app) {
        final Op op = newOp(app.name, "Deleting Application");
        apps.remove(app.domain + "/" + app.name);
        finish(op, null);
        return op;
    }

    private synchronized Op lifecycle(final App app, final String action) {
        final Op op = newOp(app.name, action);
        app.status = action.equals("stop") ? "STOPPED" : "RUNNING";
        for (final Inst inst : app.instances) {
            inst.status = app.status;
            event(inst, action.equals("stop") ? "Stopped" : (action.equals("start") ? "Started: " : "Restarted: ") + app.command);
        }
        finish(op, null);
        return op;
    }

    private synchronized Op scale(final App app, final byte[] json) throws Refused {
        final Map<?, ?> request;
        final int count;
        try {
            request = new ObjectMapper().readValue(json, Map.class);
            count = Integer.parseInt(String.valueOf(request.get("instances")));
        } catch (final IOException | NumberFormatException e) {
            throw new Refused(400, "The body must be JSON naming the number of instances: " + e.getMessage());
        }
        if (count < 1) {
            throw new Refused(400, "At least one instance is needed: " + count);
        }
        final Op op = newOp(app.name, "Scaling Application");
        if (request.get("memory") != null) {
            app.memory = request.get("memory").toString();
        }
        resize(app, count);
        finish(op, null);
        return op;
    }

    private void resize(final App app, final int count) {
        while (app.instances.size() > count) {
            app.instances.remove(app.instances.size() - 1);
        }
        while (app.instances.size() < count) {
            final Inst inst = new Inst("web." + (app.instances.size() + 1));
            inst.status = app.status.equals("STOPPED") ? "STOPPED" : "RUNNING";
            event(inst, "Instance created (" + app.memory + ")" + (app.command == null || inst.status.equals("STOPPED") ? "" : "; started: " + app.command));
            app.instances.add(inst);
        }
    }

    // ---- logs and recordings

    /**
     * A failed deployment's server.out is stored as an instance's log is; the failure's last message links it, in the https
     * form of the service's links.
     */
    private List<String> withLog(final App app, final List<String> failure, final String[] credentials) throws IOException {
        if (failure != null) {
            final CloudStorage storage = storage(app.domain, credentials);
            final String object = app.name + "/deployment/logs/" + System.nanoTime() + "/server.out.zip";
            storage.createContainer(LOGS_CONTAINER);
            storage.storeObject(LOGS_CONTAINER, object, "application/zip", new ByteArrayInputStream(zip("server.out", String.join("\n", failure) + "\n")));
            failure.add("The log of the deployment: " + storage.objectUrl(LOGS_CONTAINER, object).replaceFirst("^http:", "https:"));
        }
        return failure;
    }

    private Op generate(final App app, final Inst inst, final String kind, final String[] credentials)
            throws Refused {
        final boolean log = kind.equals("logs");
        if (!log && !(app.runtime.equals("java") && inst.status.equals("RUNNING"))) {
            throw new Refused(409, "Java Flight Recordings are made of running Java instances only.");
        }
        final CloudStorage storage = storage(app.domain, credentials);
        final Op op = newOp(app.name, log ? "Collecting Logs" : "Recording");
        final String text;
        synchronized (this) {
            // The log's server.out and the recording's .jfr file both hold only the instance's
            // event lines as plain text, not the application's output or a binary Java Flight
            // Recording as the real service produces.
            text = String.join("\n", inst.events) + "\n";
        }
        background.submit(() -> {
            try {
                final String stamp = Instant.now().toEpochMilli() + "-" + op.id;
                final String file = log ? "server.out" : inst.name + "-" + stamp + ".jfr";
                final String object = app.name + "/" + inst.name + "/" + kind + "/" + stamp + "/" + file + ".zip";
                final byte[] zip = zip(file, text);
                storage.createContainer(LOGS_CONTAINER);
                storage.storeObject(LOGS_CONTAINER, object, "application/zip", new ByteArrayInputStream(zip));
                final String url = storage.objectUrl(LOGS_CONTAINER, object);
                final Map<String, Object> entry = new LinkedHashMap<>();
                if (log) {
                    entry.put("name", file + ".zip");
                    entry.put("url", url);
                } else {
                    entry.put("contentType", "application/zip");
                    entry.put("recordingName", LOGS_CONTAINER + "/" + object);
                    entry.put("recordingURL", url);
                    entry.put("fileSize", zip.length);
                    entry.put("lastModifiedTime", Instant.now().toString());
                }
                synchronized (this) {
                    (log ? inst.logs : inst.recordings).add(0, entry);
                    finish(op, null);
                }
            } catch (final IOException | RuntimeException e) {
                synchronized (this) {
                    finish(op, List.of("Storing the file failed: " + e.getMessage()));
                }
            }
        });
        return op;
    }

    private synchronized Map<String, Object> files(final Inst inst, final String kind) {
        final Map<String, Object> m = new LinkedHashMap<>();
        m.put("instanceName", inst.name);
        m.put(kind, new ArrayList<>(kind.equals("logs") ? inst.logs : inst.recordings));
        return m;
    }

    private static byte[] zip(final String file, final String text) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(file));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    // ---- operations and descriptions

    private synchronized Op newOp(final String app, final String activity) {
        final Op op = new Op(++lastOp, app, activity);
        ops.put(op.id, op);
        return op;
    }

    private static void finish(final Op op, final List<String> failure) {
        if (failure == null) {
            op.messages.add(op.activity + " of " + op.app + " succeeded.");
        } else {
            op.messages.addAll(failure);
        }
        op.opStatus = failure == null ? "Succeeded" : "Failed";
    }

    private synchronized Op op(final String[] path) throws Refused {
        Op op = null;
        try {
            op = ops.get(Integer.valueOf(path[3]));
        } catch (final NumberFormatException e) {
            // no such operation
        }
        if (op == null || !op.app.equals(path[1])) {
            throw new Refused(404, "No such operation.");
        }
        return op;
    }

    private synchronized Map<String, Object> opStatus(final Op op, final String domain) {
        final Map<String, Object> m = new LinkedHashMap<>();
        final App app = apps.get(domain + "/" + op.app);
        m.put("name", op.app);
        m.put("status", app == null ? "DESTROYED" : app.status);
        m.put("appURL", appsUrl(domain) + "/" + op.app);
        m.put("activity", op.activity);
        m.put("opStatus", op.opStatus);
        m.put("message", new ArrayList<>(op.messages));
        return m;
    }

    private synchronized Map<String, Object> describe(final App app, final boolean verbose) {
        final Map<String, Object> m = new LinkedHashMap<>();
        final String appUrl = appsUrl(app.domain) + "/" + app.name;
        m.put("identityDomain", app.domain);
        m.put("name", app.name);
        m.put("status", app.status);
        m.put("runtime", app.runtime);
        m.put("subscriptionType", app.subscription);
        m.put("appURL", appUrl);
        m.put("webURL", restUrl() + "web/" + app.domain + "/" + app.name);
        m.put("archiveURL", app.archiveURL);
        m.put("notes", app.notes);
        m.put("message", List.of());
        if (verbose) {
            final List<Object> instances = new ArrayList<>();
            for (final Inst inst : app.instances) {
                instances.add(Map.of("name", inst.name, "status", inst.status, "memory", app.memory,
                    "instanceURL", appUrl + "/instances/" + inst.name));
            }
            m.put("instances", instances);
        }
        return m;
    }

    // ---- lookups

    private String appsUrl(final String domain) {
        return restUrl() + BASE.substring(1) + domain;
    }

    private synchronized App app(final String domain, final String name) throws Refused {
        final App app = apps.get(domain + "/" + name);
        if (app == null) {
            throw new Refused(404, "Application " + name + " not found.");
        }
        return app;
    }

    private synchronized Inst instance(final App app, final String name) throws Refused {
        for (final Inst inst : app.instances) {
            if (inst.name.equals(name)) {
                return inst;
            }
        }
        throw new Refused(404, "Instance " + name + " of " + app.name + " not found.");
    }

    /** The domain's storage account ("Storage-<domain>"), reached with the caller's credentials. */
    private CloudStorage storage(final String domain, final String[] credentials) {
        return CloudStorageFactory.getStorage(new CloudStorageConfig().setServiceName("Storage-" + domain)
            .setUsername(credentials[0]).setPassword(credentials[1].toCharArray()).setServiceUrl(storageServiceUrl));
    }

    private static void event(final Inst inst, final String what) {
        inst.events.add(Instant.now() + " " + inst.name + " " + what);
    }

    private static String text(final Map<String, byte[]> params, final String name) {
        final byte[] value = params.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private synchronized String[] authorize(final HttpExchange exchange, final String domain) throws Refused {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        final String tenant = exchange.getRequestHeaders().getFirst("X-ID-TENANT-NAME");
        if (header != null && header.startsWith("Basic ") && domain.equalsIgnoreCase(tenant)) {
            final String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length == 2 && credentials[1].equals(passwords.get(domain.toLowerCase() + ":" + credentials[0]))) {
                return credentials;
            }
        }
        throw new Refused(401, "Unauthorized");
    }
}
