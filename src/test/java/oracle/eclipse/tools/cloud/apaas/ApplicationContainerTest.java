/*
 * Drives ApaasServiceClient through deploy, redeploy, undeploy, lifecycle operations, scaling,
 * failure reporting and downloads of instance logs and recordings, against an ApaasServer reached
 * through the connection's APAAS service. boot builds one connection with an apps service and a
 * storage service, gives the client a provider that returns each project's deployment.json, and
 * saves a server bound to the same profile id. Each test makes its own project with project(),
 * which writes the built archive through build(). After a deploy, archive() reads the uploaded
 * copy back from the storage service's _eclipse folder, and listed(), appUrl() and web() observe
 * the outcome through the service's application list, its REST URL and the application's web URL.
 */
package oracle.eclipse.tools.cloud.apaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.profile.ApaasServiceDesc;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.apaas.ApaasServer;
import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

class ApplicationContainerTest {

    private static final NullProgressMonitor MONITOR = new NullProgressMonitor();
    /**
     * The connection, client and domain are set once in boot and shared by all tests and helpers.
     */
    private static CloudConnection connection;
    private static ApaasServiceClient client;
    private static String domain;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        // The properties supply the domain, the user and password, and the two URLs the services
        // are given below.
        final Properties swift = StandIns.swift();
        domain = swift.getProperty("domain");
        final String user = swift.getProperty("user");
        final String password = swift.getProperty("password");
        final ApaasServer apaas = ApaasServer.start(swift.getProperty("url"));
        apaas.addUser(domain, user, password);
        final TasServer tas = TasServer.start();
        // The APAAS service's REST entry points the connection at the ApaasServer started above.
        tas.addService(domain, "apps", "APAAS", "READY", Map.of("REST", apaas.restUrl()), true);
        // The Storage service gives the connection the storage service that deployed archives are
        // uploaded to and that archive() reads.
        tas.addService(domain, "store", "Storage", "READY", Map.of("REST", swift.getProperty("storageUrl")), true);

        connection = StandIns.connect(tas, domain, user, password, "apaas-jobs");
        // The profile id has to match the attribute saved on the server below.
        connection.profile().setId("apaas-jobs");
        client = new ApaasServiceClient(connection);
        // as the IDE's deploy screen does: the deployment descriptor it writes for the project
        client.setDeploymentConfigProvider(p -> p.getLocation().append("deployment.json").toFile());

        // the application container's server in the IDE, bound to the connection's profile
        final IServerWorkingCopy wc = ServerCore.findServerType("com.bea.weblogic.server").createServer("apaas-jobs", null, MONITOR);
        // The profile id attribute binds the saved server to the connection's profile.
        wc.setAttribute(OracleCloudTools.ATTR_CLOUD_PROFILE_ID, "apaas-jobs");
        wc.save(true, MONITOR);
    }

    /** A project whose build left an archive holding the files; a Java project is a Maven one. */
    private static IProject project(final String name, final boolean java, final Map<String, String> files) throws Exception {
        // IProject.create fails for a name that already exists, so each test passes a name of its
        // own.
        final IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        p.create(MONITOR);
        p.open(MONITOR);
        // A plain project's archive goes to dist; a Java project uses Maven's target folder
        // instead.
        IFolder out = p.getFolder("dist");
        if (java) {
            final IProjectDescription d = p.getDescription();
            d.setNatureIds(new String[] { JavaCore.NATURE_ID });
            p.setDescription(d, MONITOR);
            // Installs the Java facet at 1.8 on top of the Java nature.
            ProjectFacetsManager.create(p).installProjectFacet(ProjectFacetsManager.getProjectFacet("java").getVersion("1.8"), null, MONITOR);
            // artifactId <name>-svc and version 1.0 give the archive name that build writes,
            // target/<name>-svc-1.0.zip.
            p.getFile("pom.xml").create(new ByteArrayInputStream(("<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId>"
                + "<artifactId>" + name + "-svc</artifactId><version>1.0</version></project>").getBytes(StandardCharsets.UTF_8)), true, MONITOR);
            out = p.getFolder("target");
        }
        out.create(true, true, MONITOR);
        // The descriptor asks for 2 instances, which is why a deployed application lists two
        // instances, the second being web.2.
        Files.writeString(p.getLocation().append("deployment.json").toFile().toPath(), "{\"instances\": 2, \"memory\": \"2G\"}");
        build(p, files);
        return p;
    }

    /**
     * Writes the files as a zip where the project's build output would be; calling it again
     * replaces the archive, which is how a redeploy test ships new content.
     */
    private static void build(final IProject p, final Map<String, String> files) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip stream must be closed before the bytes are taken, since closing writes the
        // central directory; without it the archive would not read as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only Java projects have a target folder, so its presence picks the Maven layout.
        final boolean java = p.getFolder("target").exists();
        // For example "recorded" gives target/recorded-svc-1.0.zip and "broken" gives
        // dist/broken.zip.
        final File archive = p.getLocation().append(java ? "target/" + p.getName() + "-svc-1.0.zip" : "dist/" + p.getName() + ".zip").toFile();
        // An empty file map writes plain text instead of a zip, so the deploy fails with the
        // service's invalid-zip message.
        Files.write(archive.toPath(), files.isEmpty() ? "not a zip".getBytes(StandardCharsets.UTF_8) : bytes.toByteArray());
    }

    private static Map<String, String> app(final String command) {
        // A manifest.json with a start command plus one source file; the failure test leaves out
        // the manifest to make the service refuse the archive.
        return Map.of("manifest.json", "{\"command\": \"" + command + "\"}", "server.js", "require('http')");
    }

    /** What the storage service holds under the name in the folder deployments are uploaded to. */
    private static String archive(final String name) throws Exception {
        // Reads the object of the given name in the _eclipse container and joins the text of every
        // entry, so contains() can match a line from any file.
        try (ZipInputStream zip = new ZipInputStream(connection.getStorageService(MONITOR).getConnection().retrieveObject("_eclipse", name))) {
            final StringBuilder b = new StringBuilder();
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                b.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
            return b.toString();
        }
    }

    /** The application as the service's list shows it. */
    private static Application listed(final String name) {
        final ApplicationsFetcher fetcher = client.getApaasService().getApplicationsFecther();
        // The fetcher is refreshed first so the list reflects the latest deploy.
        fetcher.fetch();
        // get() throws NoSuchElementException if no listed application has the name.
        return (Application) fetcher.content().stream().filter(a -> ((Application) a).getName().equals(name)).findFirst().get();
    }

    private static String appUrl(final IProject p) {
        // The application's REST URL is the service's REST API URL plus "/" and the project name,
        // for example <api>/cycled.
        return client.getApaasService().getRestApiUrl() + "/" + p.getName();
    }

    private static String web(final String url) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The error stream is read for codes of 400 and above, where getInputStream would throw.
        // The result is the code and body joined by a space, such as "200 redeployed: node v2.js
        // ...".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void applicationsAreListedWithTheirUrlAndStatus() throws Exception {
        final IProject p = project("listed", false, app("node server.js"));
        assertTrue(client.deployApplication(p, MONITOR));
        final ApaasServiceDesc service = client.getApaasService();
        final Application listed = listed("listed");
        assertEquals("RUNNING", listed.getStatus());
        assertEquals(2, listed.getInstances().size());
        assertEquals(listed, listed.getInstances().get(0).getApplication());
        // The URL the service gives for the project matches the web URL of the listed application.
        assertEquals(listed.getWebURL(), service.getApplicationUrl(p));
    }

    @Test
    void deployingAgainRedeploysAndUndeployRemovesTheApplication() throws Exception {
        final IProject p = project("redeployed", false, app("node v1.js"));
        assertTrue(client.deployApplication(p, MONITOR));
        assertTrue(archive("redeployed.zip").contains("node v1.js"));

        // Rebuilding changes only the archive; the second deploy of the same name must replace the
        // uploaded copy and produce release 2.
        build(p, app("node v2.js"));
        assertTrue(client.deployApplication(p, MONITOR));
        final Application app = client.getApplicationStatus(p, MONITOR);
        assertTrue(archive("redeployed.zip").contains("node v2.js"));
        assertTrue(web(app.getWebURL()).startsWith("200 redeployed: node v2.js (release 2"), web(app.getWebURL()));

        assertTrue(client.undeployApplication("redeployed", MONITOR));
        assertNull(client.getApplicationStatus(p, MONITOR));
        // Undeploying an application that is already gone still returns true.
        assertTrue(client.undeployApplication("redeployed", MONITOR));
    }

    @Test
    void failedDeploymentsReportTheServiceMessages() throws Exception {
        // A copy-on-write list because log listeners may be called from any thread that logs.
        final List<String> logged = new CopyOnWriteArrayList<>();
        final ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(listener);
        try {
            final IProject p = project("broken", false, Map.of("server.js", "x"));
            // A rejected archive makes deploy return false and log the service's message, rather
            // than throw.
            assertFalse(client.deployApplication(p, MONITOR));
            assertTrue(logged.stream().anyMatch(m -> m.contains("Deployment of 'broken' failed")
                && m.contains("Archive _eclipse/broken.zip has no manifest.json at its root.")), logged.toString());
            assertNull(client.getApplicationStatus(p, MONITOR));
            // the user is offered the log, downloads it and it opens in an editor of the workbench
            assertEquals(List.of("Publish Operation failed. Do you want to download the log file?"), StandIns.answerDialogs(a -> a.size() == 1, true));
            final File[] opened = new File[1];
            // Polls until an editor is active; the workbench is read with syncExec because SWT
            // widgets may only be touched on the UI thread.
            StandIns.waitFor(() -> {
                Display.getDefault().syncExec(() -> {
                    final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                    opened[0] = editor == null ? null : new File(((IURIEditorInput) editor.getEditorInput()).getURI());
                });
                return opened[0] != null;
            }, "the log's editor");
            assertEquals("server.out", opened[0].getName());
            // The downloaded log is saved under the plugin's state location.
            assertTrue(opened[0].getPath().startsWith(CloudPlugin.getDefault().getStateLocation().toOSString()));
            assertTrue(Files.readString(opened[0].toPath()).contains("has no manifest.json at its root."));

            // An empty file map makes build write a file that is not a zip.
            build(p, Map.of());
            assertFalse(client.deployApplication(p, MONITOR));
            assertTrue(logged.stream().anyMatch(m -> m.contains("is not a valid zip")), logged.toString());
            // Declines the log this time, so no editor is opened.
            StandIns.answerDialogs(a -> a.size() == 1, false);

            p.getFile("dist/broken.zip").delete(true, MONITOR);
            // With no archive at all, deploy throws a CoreException whose status carries the
            // cause.
            final CoreException missing = assertThrows(CoreException.class, () -> client.deployApplication(p, MONITOR));
            assertTrue(missing.getStatus().getException().getMessage().contains("Application archive file missing"));
        } finally {
            // Removed in finally so later tests don't add to a listener that outlives this one.
            Platform.removeLogListener(listener);
        }
    }

    @Test
    void lifecycleOperationsAreFollowedToTheirFinalStatus() throws Exception {
        final IProject p = project("cycled", false, app("node server.js"));
        assertTrue(client.deployApplication(p, MONITOR));
        final String url = appUrl(p);

        assertTrue(client.stopApplication("cycled", url, MONITOR));
        assertEquals("STOPPED", client.getApplicationStatus(url, MONITOR).getStatus());
        assertTrue(client.startApplication("cycled", url, MONITOR));
        assertEquals("RUNNING", client.getApplicationStatus(url, MONITOR).getStatus());
        assertTrue(client.restartApplication("cycled", url, MONITOR));
        assertTrue(client.scaleApplication("cycled", url, "{\"instances\": 3}", MONITOR));
        assertEquals(3, client.getApplicationStatus(url, MONITOR).getInstances().size());
        // Scaling to 0 instances returns false and leaves the count at 3.
        assertFalse(client.scaleApplication("cycled", url, "{\"instances\": 0}", MONITOR));
        assertEquals(3, client.getApplicationStatus(url, MONITOR).getInstances().size());
    }

    @Test
    void instanceLogsAndRecordingsAreGeneratedListedAndDownloaded() throws Exception {
        // A Java project, so its archive is target/recorded-svc-1.0.zip.
        final IProject p = project("recorded", true, app("java -jar svc.jar"));
        assertTrue(client.deployApplication(p, MONITOR));
        // Index 1 is the second instance, which the names that follow show as web.2.
        final Instance instance = listed("recorded").getInstances().get(1);

        final InstanceLogs generated = client.generateInstanceLogs(instance.getInstanceURL() + "/logs", MONITOR);
        assertEquals("web.2", generated.getInstanceName());
        final List<Object> logs = new InstanceLogs(instance).fetcher.content();
        final Log log = (Log) logs.get(0);
        assertEquals("server.out.zip", log.getName());
        // The log is listed as server.out.zip but is saved as server.out under the plugin's state
        // location.
        final File logFile = ApaasServiceClient.openApaasLogFile(connection, log.getName(), log.getUrl(), MONITOR);
        assertEquals("server.out", logFile.getName());
        assertTrue(logFile.getPath().startsWith(CloudPlugin.getDefault().getStateLocation().toOSString()));
        assertTrue(Files.readString(logFile.toPath()).contains("web.2 Started: java -jar svc.jar"));

        assertTrue(client.generateInstanceRecording(instance.getInstanceURL() + "/recordings", MONITOR).getRecordings().size() == 1);
        final Recording recording = (Recording) new JfrRecordings(instance).fetcher.content().get(0);
        final File jfr = ApaasServiceClient.getRecordingFile(connection, recording.getRecordingName(), recording.getRecordingURL(), false, MONITOR);
        // The downloaded recording is as long as the size the listing reports, and its first entry
        // is named after the instance.
        assertEquals(recording.getFileSize(), jfr.length());
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jfr.toPath()))) {
            assertTrue(zip.getNextEntry().getName().startsWith("web.2-"));
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("Deployed release 1"));
        }

        assertTrue(client.stopApplication("recorded", appUrl(p), MONITOR));
        // After the application is stopped, generating a recording returns null.
        assertNull(client.generateInstanceRecording(instance.getInstanceURL() + "/recordings", MONITOR));
    }

}
