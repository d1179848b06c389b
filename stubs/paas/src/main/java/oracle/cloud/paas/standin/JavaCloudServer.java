/*
 * Stand-in for the Java Cloud Service (its admin endpoint): an HTTP server on 127.0.0.1 that keeps, in
 * memory and per service instance, deployed applications (their archives), shared libraries, data
 * sources, log records, the instance state and its restarts, and jobs with their logs (no trust
 * certificates: their lists are empty). It answers
 *  - the SDK stand-in's JSON API below /paas/api/v1 (see oracle.cloud.paas.client.PaasRestClient), and
 *  - the files REST API the plug-in calls itself, /paas/java/v13.2/{domain}/{service}/files/{path}:
 *    GET a folder (XML listing) or a file (its content), POST a new folder (no body) or a server-side
 *    copy (form parameters source and recursive), PUT content (upload) or ?dest=name (rename), DELETE
 *    (?recursive=true for a non-empty folder).
 * A deployed application's URL ends with the context root of its archive's WEB-INF/weblogic.xml, within
 * {base}{domain}/{service}/: a root that begins with /{domain}/{service}/ (the publisher's prefix) is that
 * path, another one goes below {domain}/{service}/; an archive that names none is served at its
 * application's name. A GET at or below that URL answers with a small page of the application.
 * Jobs run in the background: they stay RUNNING for jobMillis, then do their work and end COMPLETE or
 * FAILED; while one runs the instance is busy (409). Every request needs the instance's user and
 * password (basic authentication).
 * Tests: JavaCloudServer.start(), addInstance(domain, service, user, password), baseUrl() as the
 * service's admin URL.
 */
package oracle.cloud.paas.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.cloud.paas.client.PaasRestClient;
import oracle.cloud.paas.model.Application;
import oracle.cloud.paas.model.ApplicationState;
import oracle.cloud.paas.model.ApplicationType;
import oracle.cloud.paas.model.DataSource;
import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.JobStatus;
import oracle.cloud.paas.model.Library;
import oracle.cloud.paas.model.LibraryDeployType;
import oracle.cloud.paas.model.Log;
import oracle.cloud.paas.model.Property;
import oracle.cloud.paas.model.ServiceInstance;

public final class JavaCloudServer {
    public static final String FILES_PATH = "/paas/java/v13.2/";
    public static final String DIRECTORY_TYPE = "application/vnd.opc.directory";
    private static final String JOB_LOG = "job.log";

    private final HttpServer server;
    private final ScheduledExecutorService jobRunner = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "java-cloud-service-jobs");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Instance> instances = new ConcurrentHashMap<>();
    private final Map<String, JobRecord> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger jobIds = new AtomicInteger(1000);
    private volatile long jobMillis = 500;

    private JavaCloudServer() {
        server = Http.serve("java-cloud-service", this::handle);
    }

    public static JavaCloudServer start() {
        return new JavaCloudServer();
    }

    /** The admin URL of the service, with a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        jobRunner.shutdownNow();
    }

    /** How long a job stays RUNNING before it does its work (default 500 ms). */
    public void setJobMillis(long millis) {
        this.jobMillis = millis;
    }

    public Instance addInstance(String identityDomain, String service, String user, String password) {
        Instance instance = new Instance(identityDomain, service, user, password);
        instances.put(key(identityDomain, service), instance);
        return instance;
    }

    public Instance instance(String identityDomain, String service) {
        return instances.get(key(identityDomain, service));
    }

    private static String key(String identityDomain, String service) {
        return identityDomain.toLowerCase() + "/" + service;
    }

    /** One Java service instance and all it keeps. */
    public final class Instance {
        final String identityDomain;
        final String service;
        final String user;
        final String password;
        volatile String state = "Running";
        volatile int restarts;
        final Map<String, Application> applications = new ConcurrentHashMap<>();
        final Map<String, byte[]> archives = new ConcurrentHashMap<>();
        final Map<String, Library> libraries = new ConcurrentHashMap<>();
        final List<DataSource> dataSources = new ArrayList<>();
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<LogRecord> logRecords = new ArrayList<>();
        /** Remote files: path (no leading slash, "" is the root) to entry. */
        final Map<String, FileEntry> files = new TreeMap<>();
        volatile JobRecord activeJob;

        Instance(String identityDomain, String service, String user, String password) {
            this.identityDomain = identityDomain;
            this.service = service;
            this.user = user;
            this.password = password;
            files.put("", new FileEntry(true, null, null));
            properties.put("identityDomain", identityDomain);
            properties.put("serviceName", service);
        }

        public Instance addLibrary(String name, String specVersion, String implVersion, ApplicationType type,
                LibraryDeployType deployType) {
            Library lib = new Library(identityDomain, service, name, specVersion, implVersion);
            lib.setType(type);
            lib.setDeployType(deployType);
            lib.setState(ApplicationState.ACTIVE);
            libraries.put(lib.getVersionedName(), lib);
            return this;
        }

        public synchronized Instance addDataSource(String name) {
            dataSources.add(new DataSource(name));
            return this;
        }

        /** Adds a record to the instance's log; severity is NOTIFICATION, WARNING, ERROR, ... */
        public synchronized Instance log(Date time, String severity, String level, String application, String text,
                String detail) {
            logRecords.add(new LogRecord(time, severity, level, application, text, detail));
            return this;
        }

        public String state() {
            return state;
        }

        public int restarts() {
            return restarts;
        }

        public List<String> applicationNames() {
            return new ArrayList<>(applications.keySet());
        }

        public byte[] archive(String application) {
            return archives.get(application);
        }

        public byte[] fileContent(String path) {
            synchronized (files) {
                FileEntry e = files.get(path);
                return e == null || e.directory ? null : e.content;
            }
        }

        /** Ends with the archive's context root, within {domain}/{service}/; the name when it names none. */
        String applicationUrl(String name, byte[] archive) {
            String root = contextRoot(archive);
            String space = "/" + identityDomain + "/" + service + "/";
            root = root == null ? name : root.startsWith(space) ? root.substring(space.length()) : root.replaceFirst("^/", "");
            return baseUrl() + identityDomain + "/" + service + "/" + root;
        }
    }

    static final class LogRecord {
        final Date time;
        final String severity;
        final String level;
        final String application;
        final String text;
        final String detail;

        LogRecord(Date time, String severity, String level, String application, String text, String detail) {
            this.time = time;
            this.severity = severity;
            this.level = level;
            this.application = application;
            this.text = text;
            this.detail = detail;
        }
    }

    static final class FileEntry {
        final boolean directory;
        byte[] content;
        String type;
        Date modified = new Date();

        FileEntry(boolean directory, byte[] content, String type) {
            this.directory = directory;
            this.content = content;
            this.type = type;
        }

        FileEntry copy() {
            return new FileEntry(directory, content, type);
        }
    }

    final class JobRecord {
        final Job job = new Job();
        final Instance instance;
        final StringBuilder log = new StringBuilder();

        JobRecord(Instance instance, String operation, String application) {
            this.instance = instance;
            job.setJobId(String.valueOf(jobIds.incrementAndGet()));
            job.setOperation(operation);
            job.setApplicationName(application);
            job.setStatus(JobStatus.RUNNING);
            job.setStartedOn(new Date());
            job.setUpdatedOn(job.getStartedOn());
            log(operation + (application == null ? "" : " " + application) + " started");
        }

        synchronized void log(String line) {
            log.append(new Date()).append(' ').append(line).append('\n');
        }

        synchronized Job snapshot() {
            Job j = new Job();
            j.setJobId(job.getJobId());
            j.setOperation(job.getOperation());
            j.setApplicationName(job.getApplicationName());
            j.setStatus(job.getStatus());
            j.setStartedOn(job.getStartedOn());
            j.setEndedOn(job.getEndedOn());
            j.setUpdatedOn(job.getUpdatedOn());
            return j;
        }

        synchronized void end(JobStatus status, String message) {
            log(message);
            job.setStatus(status);
            job.setEndedOn(new Date());
            job.setUpdatedOn(job.getEndedOn());
        }
    }

    /** Work of a job; throws to fail the job with the exception's message. */
    interface Work {
        void run(JobRecord record) throws Exception;
    }

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final Job activeJob;

        HttpError(int code, String message) {
            this(code, message, null);
        }

        HttpError(int code, String message, Job activeJob) {
            super(message);
            this.code = code;
            this.activeJob = activeJob;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String path = Http.path(ex);
        boolean sdk = path.startsWith(PaasRestClient.API_PATH + "/");
        try {
            if (sdk) {
                handleApi(ex, path.substring(PaasRestClient.API_PATH.length()));
            } else if (path.startsWith(FILES_PATH)) {
                handleFiles(ex, path.substring(FILES_PATH.length()));
            } else {
                handleApplicationUrl(ex, path);
            }
        } catch (HttpError e) {
            if (sdk) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("message", e.getMessage());
                body.put("activeJob", e.activeJob);
                Http.send(ex, e.code, "application/json", PaasRestClient.MAPPER.writeValueAsBytes(body));
            } else {
                if (e.code == 401) {
                    ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Java Cloud Service\"");
                }
                Http.send(ex, e.code, "application/xml",
                        "<Exception><message>" + Http.xml(e.getMessage()) + "</message></Exception>");
            }
        } catch (RuntimeException e) {
            Http.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Instance authorized(HttpExchange ex, String identityDomain, String service) throws HttpError {
        Instance instance = instances.get(key(identityDomain, service));
        String[] credentials = Http.basicCredentials(ex);
        if (instance == null) {
            boolean known = credentials != null && instances.values().stream().anyMatch(
                    i -> i.identityDomain.equalsIgnoreCase(identityDomain) && i.user.equals(credentials[0])
                            && i.password.equals(credentials[1]));
            throw known ? new HttpError(404, "No service instance " + service + " in identity domain "
                    + identityDomain) : new HttpError(401, "Authentication failed");
        }
        if (credentials == null || !instance.user.equals(credentials[0])
                || !instance.password.equals(credentials[1])) {
            throw new HttpError(401, "Authentication failed for user "
                    + (credentials == null ? "(none)" : credentials[0]));
        }
        return instance;
    }

    // ---------------------------------------------------------------- SDK API

    private void handleApi(HttpExchange ex, String path) throws IOException, HttpError {
        String method = ex.getRequestMethod();
        Map<String, List<String>> query = Http.params(ex.getRequestURI().getRawQuery());
        String[] seg = path.substring(1).split("/");
        if (seg[0].equals("jobs")) {
            handleJobs(ex, seg, query);
            return;
        }
        if (!seg[0].equals("instances") || seg.length < 3) {
            throw new HttpError(404, "Unknown resource " + path);
        }
        Instance instance = authorized(ex, seg[1], seg[2]);
        String resource = seg.length > 3 ? seg[3] : "";
        String name = seg.length > 4 ? seg[4] : null;
        Object answer;
        switch (resource) {
        case "":
            answer = describe(instance);
            break;
        case "applications":
            answer = applications(ex, instance, method, name, query);
            break;
        case "libraries":
            answer = libraries(ex, instance, method, name, query);
            break;
        case "datasources":
            synchronized (instance) {
                answer = new ArrayList<>(instance.dataSources);
            }
            break;
        case "restart":
            // A restart here only raises the restart count, which the instance description reports
            // as the restarts property, and sets the state back to Running once jobMillis has
            // passed. No server process stops or starts, unlike a restart of a real instance.
            answer = submit(instance, "Restart service instance", null, r -> {
                instance.restarts++;
                instance.state = "Running";
                r.log("Service instance " + instance.service + " restarted");
            }, () -> instance.state = "Restarting").snapshot();
            break;
        case "logs":
            Http.send(ex, 200, "application/xml", logsXml(instance, query));
            return;
        case "certificates":
            answer = List.of();
            break;
        default:
            throw new HttpError(404, "Unknown resource " + path);
        }
        Http.send(ex, 200, "application/json", PaasRestClient.MAPPER.writeValueAsBytes(answer));
    }

    private ServiceInstance describe(Instance instance) {
        ServiceInstance si = new ServiceInstance();
        synchronized (instance) {
            for (Map.Entry<String, String> e : instance.properties.entrySet()) {
                si.getProperties().add(new Property(e.getKey(), e.getValue()));
            }
            si.getProperties().add(new Property("restarts", String.valueOf(instance.restarts)));
        }
        return si;
    }

    private Object applications(HttpExchange ex, Instance instance, String method, String name,
            Map<String, List<String>> query) throws IOException, HttpError {
        if (name == null) {
            return new ArrayList<>(instance.applications.values());
        }
        switch (method) {
        case "GET": {
            Application app = instance.applications.get(name);
            if (app == null) {
                throw new HttpError(404, "Application " + name + " is not deployed");
            }
            return app;
        }
        case "POST":
        case "PUT": {
            boolean redeploy = method.equals("PUT");
            Application existing = instance.applications.get(name);
            if (redeploy && existing == null) {
                throw new HttpError(404, "Application " + name + " is not deployed");
            }
            if (!redeploy && existing != null) {
                throw new HttpError(400, "Application " + name + " is already deployed");
            }
            ApplicationType type = redeploy ? existing.getType()
                    : ApplicationType.valueOf(Http.first(query, "type"));
            byte[] archive = readBody(ex);
            return submit(instance, redeploy ? "Redeploy application" : "Deploy application", name, r -> {
                checkArchive(r, name, archive);
                Application app = new Application();
                app.setApplicationName(name);
                app.setType(type);
                app.setState(ApplicationState.ACTIVE);
                app.getApplicationUrls().add(instance.applicationUrl(name, archive));
                app.getProperties().add(new Property("archiveSize", String.valueOf(archive.length)));
                app.getProperties().add(new Property("deployedOn", new Date().toString()));
                instance.archives.put(name, archive);
                instance.applications.put(name, app);
                instance.log(new Date(), "NOTIFICATION", "1", name, "Application " + name
                        + (redeploy ? " redeployed" : " deployed"), null);
            }).snapshot();
        }
        case "DELETE":
            if (!instance.applications.containsKey(name)) {
                throw new HttpError(404, "Application " + name + " is not deployed");
            }
            return submit(instance, "Undeploy application", name, r -> {
                instance.applications.remove(name);
                instance.archives.remove(name);
                instance.log(new Date(), "NOTIFICATION", "1", name, "Application " + name + " undeployed", null);
            }).snapshot();
        default:
            throw new HttpError(405, method + " not allowed");
        }
    }

    private Object libraries(HttpExchange ex, Instance instance, String method, String name,
            Map<String, List<String>> query) throws IOException, HttpError {
        if (name == null) {
            return new ArrayList<>(instance.libraries.values());
        }
        Library lib = new Library(instance.identityDomain, instance.service, name, Http.first(query, "spec"),
                Http.first(query, "impl"));
        String key = lib.getVersionedName();
        Library existing = instance.libraries.get(key);
        if (existing != null && existing.getDeployType() == LibraryDeployType.READONLY && !method.equals("GET")) {
            throw new HttpError(403, "Library " + key + " is read-only");
        }
        switch (method) {
        case "GET":
            if (existing == null) {
                throw new HttpError(404, "No library " + key);
            }
            return existing;
        case "POST":
        case "PUT": {
            boolean redeploy = method.equals("PUT");
            if (redeploy && existing == null) {
                throw new HttpError(404, "No library " + key);
            }
            String type = Http.first(query, "type");
            lib.setType(type != null ? ApplicationType.valueOf(type)
                    : existing != null ? existing.getType() : ApplicationType.WAR);
            lib.setDeployType(LibraryDeployType.CUSTOM);
            lib.setState(ApplicationState.ACTIVE);
            byte[] archive = readBody(ex);
            return submit(instance, redeploy ? "Redeploy library" : "Deploy library", key, r -> {
                checkArchive(r, key, archive);
                instance.libraries.put(key, lib);
            }).snapshot();
        }
        case "DELETE":
            if (existing == null) {
                throw new HttpError(404, "No library " + key);
            }
            return submit(instance, "Undeploy library", key, r -> {
                instance.libraries.remove(key);
            }).snapshot();
        default:
            throw new HttpError(405, method + " not allowed");
        }
    }

    /** A Java EE archive is a zip file: it starts with "PK". */
    private static void checkArchive(JobRecord r, String name, byte[] archive) {
        r.log("Received archive of " + name + ": " + archive.length + " bytes");
        // Only the first two bytes are tested, so a truncated or corrupt zip that begins with PK
        // is accepted and deployed here. Deploying the same archive on a real WebLogic server
        // would fail.
        if (archive.length < 4 || archive[0] != 'P' || archive[1] != 'K') {
            throw new IllegalArgumentException("The archive of " + name + " is not a valid Java EE archive");
        }
    }

    private JobRecord submit(Instance instance, String operation, String application, Work work) throws HttpError {
        return submit(instance, operation, application, work, () -> {
        });
    }

    /** Starts a job unless one is running; onStart runs (under the instance's lock) when it starts. */
    private JobRecord submit(Instance instance, String operation, String application, Work work, Runnable onStart)
            throws HttpError {
        JobRecord record;
        synchronized (instance) {
            JobRecord active = instance.activeJob;
            if (active != null) {
                throw new HttpError(409, "Service instance " + instance.service + " is busy", active.snapshot());
            }
            record = new JobRecord(instance, operation, application);
            instance.activeJob = record;
            onStart.run();
        }
        jobs.put(record.job.getJobId(), record);
        jobRunner.schedule(() -> {
            try {
                work.run(record);
                record.end(JobStatus.COMPLETE, operation + " completed");
            } catch (Exception e) {
                record.end(JobStatus.FAILED, operation + " failed: " + e.getMessage());
                instance.log(new Date(), "ERROR", "1", application, operation + " failed", e.getMessage());
            } finally {
                synchronized (instance) {
                    instance.activeJob = null;
                }
            }
        }, jobMillis, TimeUnit.MILLISECONDS);
        return record;
    }

    private void handleJobs(HttpExchange ex, String[] seg, Map<String, List<String>> query)
            throws IOException, HttpError {
        Object answer;
        if (seg.length == 1) {
            String domain = Http.first(query, "identityDomain");
            String service = Http.first(query, "service");
            Instance inst = authorized(ex, domain, service);
            String application = Http.first(query, "application");
            List<String> statuses = query.getOrDefault("status", List.of());
            String limit = Http.first(query, "limit");
            List<Job> list = new ArrayList<>();
            jobs.values().stream().filter(r -> r.instance == inst).map(JobRecord::snapshot)
                    .filter(j -> application == null || application.equals(j.getApplicationName()))
                    .filter(j -> statuses.isEmpty() || statuses.contains(j.getStatus().name()))
                    .sorted((a, b) -> b.getStartedOn().compareTo(a.getStartedOn()))
                    .limit(limit == null ? Long.MAX_VALUE : Long.parseLong(limit)).forEach(list::add);
            answer = list;
        } else {
            JobRecord record = jobs.get(seg[1]);
            if (record == null) {
                throw new HttpError(404, "No job " + seg[1]);
            }
            authorized(ex, record.instance.identityDomain, record.instance.service);
            if (seg.length == 2) {
                answer = record.snapshot();
            } else if (seg.length == 3) {
                answer = List.of(new Log(JOB_LOG));
            } else if (JOB_LOG.equals(seg[3])) {
                String text;
                synchronized (record) {
                    text = record.log.toString();
                }
                Http.send(ex, 200, "text/plain", text);
                return;
            } else {
                throw new HttpError(404, "No log " + seg[3] + " of job " + seg[1]);
            }
        }
        Http.send(ex, 200, "application/json", PaasRestClient.MAPPER.writeValueAsBytes(answer));
    }

    private static List<LogRecord> selectLogs(Instance instance, Map<String, List<String>> query) {
        List<String> severities = query.getOrDefault("severity", List.of());
        List<String> applications = query.getOrDefault("application", List.of());
        List<String> contains = query.getOrDefault("contains", List.of());
        String after = Http.first(query, "after");
        String before = Http.first(query, "before");
        String limit = Http.first(query, "limit");
        List<LogRecord> list;
        synchronized (instance) {
            list = new ArrayList<>(instance.logRecords);
        }
        return list.stream().filter(r -> severities.isEmpty() || severities.contains(r.severity))
                .filter(r -> applications.isEmpty() || applications.contains(r.application))
                .filter(r -> contains.stream().allMatch(
                        c -> r.text.contains(c.trim()) || (r.detail != null && r.detail.contains(c.trim()))))
                .filter(r -> after == null || r.time.getTime() >= Long.parseLong(after))
                .filter(r -> before == null || r.time.getTime() <= Long.parseLong(before))
                .sorted((a, b) -> b.time.compareTo(a.time))
                .limit(limit == null ? Long.MAX_VALUE : Long.parseLong(limit)).toList();
    }

    private static String logsXml(Instance instance, Map<String, List<String>> query) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder buf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records>\n");
        for (LogRecord r : selectLogs(instance, query)) {
            buf.append("<msg><date_time>").append(iso.format(r.time)).append("</date_time><type>")
                    .append(Http.xml(r.severity)).append("</type><level>").append(Http.xml(r.level))
                    .append("</level><text>").append(Http.xml(r.text)).append("</text>");
            if (r.detail != null) {
                // The detail goes out as it is (stack traces and the like); readers wrap it in CDATA.
                buf.append("<suppl_detail>").append(r.detail.replace("]]>", "]] >")).append("</suppl_detail>");
            }
            buf.append("</msg>\n");
        }
        return buf.append("</records>\n").toString();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- deployed applications

    /** GET at or below a deployed application's URL: a small page from that application. */
    private void handleApplicationUrl(HttpExchange ex, String path) throws IOException, HttpError {
        String[] seg = path.substring(1).split("/");
        Instance instance = seg.length >= 3 ? instances.get(key(seg[0], seg[1])) : null;
        for (Application app : instance == null ? List.<Application>of() : instance.applications.values()) {
            String appPath = URI.create(app.getApplicationUrls().get(0)).getPath();
            if (path.equals(appPath) || path.startsWith(appPath + "/")) {
                // Every path at or below the application's URL gets this same generated page
                // naming the application and the instance, whatever the archive contains. On a
                // real server the request reaches the deployed application itself.
                Http.send(ex, 200, "text/html", "<html><body>Application " + Http.xml(app.getApplicationName())
                        + " of " + Http.xml(instance.service) + "</body></html>");
                return;
            }
        }
        throw new HttpError(404, "Not found: " + path);
    }

    /** The context root that the archive's WEB-INF/weblogic.xml names, or null. */
    private static String contextRoot(byte[] archive) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals("WEB-INF/weblogic.xml")) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    NodeList roots = factory.newDocumentBuilder().parse(new ByteArrayInputStream(zip.readAllBytes()))
                            .getElementsByTagNameNS("*", "context-root");
                    String root = roots.getLength() > 0 ? roots.item(0).getTextContent().trim() : "";
                    return root.isEmpty() ? null : root;
                }
            }
        } catch (Exception e) {
            // no readable descriptor
        }
        return null;
    }

    // ---------------------------------------------------------------- files REST API

    private void handleFiles(HttpExchange ex, String rest) throws IOException, HttpError {
        String[] seg = rest.split("/", 4);
        if (seg.length < 3 || !seg[2].equals("files")) {
            throw new HttpError(404, "Unknown resource " + rest);
        }
        Instance instance = authorized(ex, seg[0], seg[1]);
        String path = seg.length > 3 ? trim(seg[3]) : "";
        Map<String, List<String>> query = Http.params(ex.getRequestURI().getRawQuery());
        Map<String, FileEntry> files = instance.files;
        synchronized (files) {
            FileEntry entry = files.get(path);
            switch (ex.getRequestMethod()) {
            case "GET":
                if (entry == null) {
                    throw new HttpError(404, "No such file or folder: /" + path);
                }
                if (entry.directory) {
                    Http.send(ex, 200, "application/xml", listing(files, path));
                } else {
                    Http.send(ex, 200, entry.type, entry.content);
                }
                return;
            case "POST": {
                byte[] body = readBody(ex);
                Map<String, List<String>> form = Http.params(new String(body, StandardCharsets.UTF_8));
                String source = Http.first(form, "source");
                checkParent(files, path);
                if (entry != null) {
                    throw new HttpError(409, "/" + path + " already exists");
                }
                if (source == null) {
                    files.put(path, new FileEntry(true, null, null));
                } else {
                    String from = trim(source);
                    FileEntry src = files.get(from);
                    if (src == null) {
                        throw new HttpError(404, "No such file or folder: " + source);
                    }
                    if (src.directory && !"true".equals(Http.first(form, "recursive"))) {
                        throw new HttpError(400, source + " is a folder: copy it with recursive=true");
                    }
                    for (String p : subtree(files, from)) {
                        files.put(path + p.substring(from.length()), files.get(p).copy());
                    }
                }
                ex.getResponseHeaders().set("Location", ex.getRequestURI().toString());
                Http.send(ex, 201, null, (byte[]) null);
                return;
            }
            case "PUT": {
                String dest = Http.first(query, "dest");
                if (dest != null) {
                    if (entry == null || path.isEmpty()) {
                        throw new HttpError(404, "No such file or folder: /" + path);
                    }
                    int slash = path.lastIndexOf('/');
                    String target = (slash < 0 ? "" : path.substring(0, slash + 1)) + trim(dest);
                    if (files.containsKey(target)) {
                        throw new HttpError(409, "/" + target + " already exists");
                    }
                    for (String p : subtree(files, path)) {
                        files.put(target + p.substring(path.length()), files.remove(p));
                    }
                    Http.send(ex, 200, null, (byte[]) null);
                    return;
                }
                if (entry != null && entry.directory) {
                    throw new HttpError(409, "/" + path + " is a folder");
                }
                checkParent(files, path);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                FileEntry file = new FileEntry(false, readBody(ex), type == null ? "application/octet-stream" : type);
                files.put(path, file);
                Http.send(ex, entry == null ? 201 : 200, null, (byte[]) null);
                return;
            }
            case "DELETE": {
                if (entry == null || path.isEmpty()) {
                    throw new HttpError(404, "No such file or folder: /" + path);
                }
                List<String> subtree = subtree(files, path);
                if (subtree.size() > 1 && !"true".equals(Http.first(query, "recursive"))) {
                    throw new HttpError(409, "Folder /" + path + " is not empty");
                }
                subtree.forEach(files::remove);
                Http.send(ex, 204, null, (byte[]) null);
                return;
            }
            default:
                throw new HttpError(405, ex.getRequestMethod() + " not allowed");
            }
        }
    }

    private static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static void checkParent(Map<String, FileEntry> files, String path) throws HttpError {
        int slash = path.lastIndexOf('/');
        FileEntry parent = files.get(slash < 0 ? "" : path.substring(0, slash));
        if (path.isEmpty() || parent == null || !parent.directory) {
            throw new HttpError(404, "No parent folder for /" + path);
        }
    }

    /** The path itself and everything below it. */
    private static List<String> subtree(Map<String, FileEntry> files, String path) {
        List<String> list = new ArrayList<>();
        for (String p : files.keySet()) {
            if (p.equals(path) || path.isEmpty() || p.startsWith(path + "/")) {
                list.add(p);
            }
        }
        return list;
    }

    private static String listing(Map<String, FileEntry> files, String folder) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String prefix = folder.isEmpty() ? "" : folder + "/";
        StringBuilder buf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files>\n");
        for (Map.Entry<String, FileEntry> e : files.entrySet()) {
            String p = e.getKey();
            if (p.isEmpty() || !p.startsWith(prefix) || p.indexOf('/', prefix.length()) >= 0) {
                continue;
            }
            FileEntry f = e.getValue();
            buf.append("<file><name>").append(Http.xml(p.substring(prefix.length()))).append("</name><type>")
                    .append(f.directory ? DIRECTORY_TYPE : Http.xml(f.type)).append("</type><modifiedOn>")
                    .append(iso.format(f.modified)).append("</modifiedOn><size>")
                    .append(f.directory ? 0 : f.content.length).append("</size></file>\n");
        }
        return buf.append("</files>\n").toString();
    }
}
