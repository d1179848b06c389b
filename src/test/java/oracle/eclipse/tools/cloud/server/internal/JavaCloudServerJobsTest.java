/*
 * Tests the Java Cloud Service as an Eclipse server, against one JavaCloudServer with nine
 * instances that a TasServer lists for a single connection. boot has to run first: it registers
 * each instance and service, then connects and gives the connection a per-run id. The tests create
 * servers from those services through CloudProfileUtils, and startedServer turns off the whitelist
 * scan and waits for the server monitor to report started. Each test then builds a web project
 * with webProject and weblogicXml and attaches it with modify. It publishes and checks the
 * deployed archive through the JavaCloudServer instance, and checks the launch URL with
 * assertLaunchUrl. setJobMillis is shared by all tests, so tests that slow it down restore 500 ms
 * in finally.
 */
package oracle.eclipse.tools.cloud.server.internal;

import static oracle.eclipse.tools.cloud.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.cloud.paas.api.ConnectionFactory;
import oracle.cloud.paas.model.ApplicationType;
import oracle.cloud.paas.model.LibraryDeployType;
import oracle.cloud.paas.standin.JavaCloudServer;
import oracle.eclipse.tools.cloud.ActivateJavaServiceOp;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudProfileUtils;
import oracle.eclipse.tools.cloud.IOracleCloudTargetConfig;
import oracle.eclipse.tools.cloud.ServerBusyException;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.whitelist.CloudWebProjects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.util.HttpLaunchable;
import org.eclipse.wst.server.core.util.WebResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

/** The Java Cloud Service as an Eclipse server: activation, state, publishing, running and the runtime's providers. */
class JavaCloudServerJobsTest {

    static final String DOMAIN = "jcsjobs";
    static final String USER = "deployer";
    static final String PASSWORD = "jcs-pw";
    /**
     * One no-op monitor is shared by every workspace, runtime and server call.
     */
    static final NullProgressMonitor PM = new NullProgressMonitor();
    /** Names of this run: the workspace and the connections' caches outlive a run. */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Holds the deployed applications, instance states and job timing that the tests check and
     * change.
     */
    static JavaCloudServer jcs;
    /**
     * The one connection behind every service that service() returns.
     */
    static CloudConnection connection;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        jcs = JavaCloudServer.start();
        final TasServer tas = TasServer.start();
        // Each name is both a JavaCloudServer instance and a listed JAVA service. Most tests use a
        // name of their own, so deployments and states do not mix.
        for (String service : new String[] { "activated", "published", "restarted", "busy", "prefixed", "locked", "adf", "checked", "scanned" }) {
            // Only "locked" gets a password that differs from the connection's, which is how the
            // bad-credentials test gets a service that refuses this user.
            jcs.addInstance(DOMAIN, service, USER, "locked".equals(service) ? "another-pw" : PASSWORD);
            // Each service is READY, with the REST endpoint at the server's base URL and the admin
            // console below it.
            tas.addService(DOMAIN, service, "JAVA", "READY", Map.of("REST", jcs.baseUrl(), "ADMIN_CONSOLE", jcs.baseUrl() + "console"), true);
        }
        connection = StandIns.connect(tas, DOMAIN, USER, PASSWORD, "JCS jobs " + RUN);
        // The id is set after connecting. The activation test expects the created runtime to carry
        // "jcs-jobs-" plus RUN as its profile id.
        connection.profile().setId("jcs-jobs-" + RUN);
    }

    static CloudService service(final String name) {
        // Looks up a service by name among those this connection discovered.
        return connection.services().find(name);
    }

    /** A started server of the service, publishing without the whitelist scan. */
    static IServer startedServer(final String service) throws Exception {
        final IServer server = CloudProfileUtils.createServer(service(service));
        final IRuntimeWorkingCopy rwc = server.getRuntime().createWorkingCopy();
        ((OracleCloudRuntime) rwc.loadAdapter(OracleCloudRuntime.class, PM)).getConfig().setPerformWhitelistScanPriorToPublish(false);
        rwc.save(true, PM);
        // Saving the runtime can change the server state, so the helper returns only once the
        // monitor reports STATE_STARTED.
        waitFor(() -> server.getServerState() == IServer.STATE_STARTED, "server start");
        return server;
    }

    static IProject webProject(final String name, final String page) throws Exception {
        // The project name carries RUN, because the workspace outlives a run.
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name + "-" + RUN);
        project.create(PM);
        project.open(PM);
        // The jst.web 2.5 facet is what lets ServerUtil.getModule find a web module for the
        // project.
        ProjectFacetsManager.create(project).installProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web").getVersion("2.5"), null, PM);
        final IFolder webInf = project.getFolder("WebContent/WEB-INF");
        ((IFolder) webInf.getParent()).create(true, true, PM);
        webInf.create(true, true, PM);
        // A minimal 2.5 web.xml; the scanned test later replaces it with one that has a login
        // config.
        webInf.getFile("web.xml").create(new ByteArrayInputStream("<web-app version=\"2.5\"/>".getBytes()), true, PM);
        // The page content is what the entry checks read back out of the deployed archive.
        project.getFile("WebContent/index.jsp").create(new ByteArrayInputStream(page.getBytes()), true, PM);
        return project;
    }

    static IFile weblogicXml(final IProject project, final String contextRoot) throws Exception {
        final IFile descriptor = project.getFile("WebContent/WEB-INF/weblogic.xml");
        // Writes the context root as it is given: "/shop" in the publishing test, and "shop"
        // without a slash in the prefix test.
        descriptor.create(new ByteArrayInputStream(("<weblogic-web-app xmlns=\"http://xmlns.oracle.com/weblogic/weblogic-web-app\">"
            + "<context-root>" + contextRoot + "</context-root></weblogic-web-app>").getBytes()), true, PM);
        return descriptor;
    }

    /** Run on Server's URL of the module's index.jsp is {base}path, and it answers. */
    static void assertLaunchUrl(final IServer server, final IModule module, final String path) throws Exception {
        // Asks the launchable adapter for index.jsp of the module, and expects the result to be an
        // HttpLaunchable with a URL.
        final URL url = ((HttpLaunchable) new OracleCloudLaunchableAdapterDelegate()
            .getLaunchable(server, new WebResource(module, new Path("index.jsp")))).getURL();
        // For the publishing test, path is "jcsjobs/published/shop/index.jsp", so the URL is the
        // server's base URL followed by domain, service and context root.
        assertEquals(jcs.baseUrl() + path, url.toString());
        // A 200 status shows that the deployed application answers at that URL.
        assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }

    static void modify(final IServer server, final IModule add, final IModule remove) throws Exception {
        final IServerWorkingCopy wc = server.createWorkingCopy();
        // Either side may be null, which means nothing is added or removed; the change takes
        // effect only when the working copy is saved.
        wc.modifyModules(add == null ? null : new IModule[] { add }, remove == null ? null : new IModule[] { remove }, PM);
        wc.save(true, PM);
    }

    static String entry(final byte[] archive, final String name) throws Exception {
        // Reads the entries in order and returns the first one whose name matches exactly, decoded
        // as UTF-8, or null when the archive has none.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals(name)) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Test
    void activatingAJavaServiceCreatesItsRuntimeAndAServerThatTheMonitorFindsStarted() throws Exception {
        final ActivateJavaServiceOp op = ActivateJavaServiceOp.TYPE.instantiate();
        op.setService(service("activated"));
        op.setJavaLocation(System.getProperty("java.home"));
        assertTrue(op.execute(new ProgressMonitor()).ok());

        final IServer server = op.getServerCreated().content();
        // The created server is registered with ServerCore under its id.
        assertSame(server, ServerCore.findServer(server.getId()));
        assertEquals("oracle.cloud.server", server.getServerType().getId());
        final OracleCloudRuntime crt = (OracleCloudRuntime) server.getRuntime().loadAdapter(OracleCloudRuntime.class, PM);
        assertEquals("oracle.cloud", server.getRuntime().getRuntimeType().getId());
        // The runtime configuration keeps the connection's profile id and the service name, which
        // tie it back to this connection.
        assertEquals("jcs-jobs-" + RUN, crt.getConfig().getProfileId().content());
        assertEquals("activated", crt.getConfig().getService().content());
        assertNotNull(crt.getConfig().getJavaLocation().content());
        assertTrue(server.getRuntime().validate(PM).isOK());
        // Activation returns before the server monitor has reported the server started, so the
        // test waits.
        waitFor(() -> server.getServerState() == IServer.STATE_STARTED, "server start");

        // activating the same service again makes a second server on the same runtime
        final IServer again = CloudProfileUtils.createServer(service("activated"));
        assertEquals(server.getRuntime().getId(), again.getRuntime().getId());
    }

    @Test
    void publishingAWebProjectDeploysItsWarThenRedeploysChangesAndUndeploysOnRemoval() throws Exception {
        final IServer server = startedServer("published");
        final IProject project = webProject("jcs-published-web", "<p>first</p>");
        weblogicXml(project, "/shop");
        final IModule module = ServerUtil.getModule(project);
        modify(server, module, null);

        // The first incremental publish deploys the project as an application named after the
        // project.
        assertEquals(IStatus.OK, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        final JavaCloudServer.Instance instance = jcs.instance(DOMAIN, "published");
        assertEquals(List.of(project.getName()), instance.applicationNames());
        assertEquals("<p>first</p>", entry(instance.archive(project.getName()), "index.jsp"));
        // A successful publish leaves the module with nothing left to publish.
        assertEquals(IServer.PUBLISH_STATE_NONE, server.getModulePublishState(new IModule[] { module }));
        // The launch URL adds domain and service in front of the "/shop" context root from
        // weblogic.xml.
        assertLaunchUrl(server, module, DOMAIN + "/published/shop/index.jsp");

        // FORCE writes even when the workspace file is out of sync with the disk.
        project.getFile("WebContent/index.jsp").setContents(new ByteArrayInputStream("<p>second</p>".getBytes()), IResource.FORCE, PM);
        assertEquals(IStatus.OK, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        // The next publish redeploys, so the archive now holds the changed page.
        assertEquals("<p>second</p>", entry(instance.archive(project.getName()), "index.jsp"));

        // Removing the module and publishing undeploys it, leaving the instance with no
        // applications.
        modify(server, null, module);
        assertEquals(IStatus.OK, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        assertTrue(instance.applicationNames().isEmpty());
    }

    @Test
    void publishingToABusyServiceFailsWithTheBusyErrorAndLeavesTheModuleToRepublish() throws Exception {
        final IServer server = startedServer("busy");
        final IModule module = ServerUtil.getModule(webProject("jcs-busy-web", "<p>busy</p>"));
        modify(server, module, null);

        // Jobs take 4 seconds, so the other client's deployment is still running when this server
        // publishes.
        jcs.setJobMillis(4000);
        try {
            // another client's deployment keeps the service busy
            ConnectionFactory.createConnection(new URL(jcs.baseUrl()), DOMAIN, USER, PASSWORD).getApplicationManager()
                .deployApplication(DOMAIN, "busy", "other", ApplicationType.WAR, new ByteArrayInputStream("PK..".getBytes()));
            final IStatus status = server.publish(IServer.PUBLISH_INCREMENTAL, PM);
            assertEquals(IStatus.ERROR, status.getSeverity());
            // The failure is kept on the server status as a ServerBusyException, with the busy
            // message.
            assertTrue(server.getServerStatus().getException() instanceof ServerBusyException, String.valueOf(server.getServerStatus()));
            assertTrue(server.getServerStatus().getMessage().startsWith("Cloud server instance is busy."), server.getServerStatus().getMessage());
            // The module's publish state is left unknown, so a later publish tries it again.
            assertEquals(IServer.PUBLISH_STATE_UNKNOWN, server.getModulePublishState(new IModule[] { module }));
            assertEquals(List.of(), jcs.instance(DOMAIN, "busy").applicationNames());
        }
        finally {
            // Restores 500 ms even when an assertion fails, so later tests are not slowed down.
            jcs.setJobMillis(500);
        }
    }

    @Test
    void errorMarkersCancelThePublishUnlessBuildErrorsAreIgnoredAndUtilityModulesAreRefused() throws Exception {
        final IServer server = startedServer("checked");
        final IProject project = webProject("jcs-checked-web", "<p>checked</p>");
        // An error-severity problem marker on index.jsp is enough to cancel the publish.
        final IMarker marker = project.getFile("WebContent/index.jsp").createMarker(IMarker.PROBLEM);
        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        marker.setAttribute(IMarker.MESSAGE, "broken page");
        modify(server, ServerUtil.getModule(project), null);

        assertEquals(IStatus.ERROR, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        assertEquals("Error(s) found in module '" + project.getName() + "'. Publish was cancelled. See \"Problems\" view for details.",
            server.getServerStatus().getMessage());
        // The status exception gives the marker's message and the name of the file it sits on.
        assertEquals("broken page at index.jsp", server.getServerStatus().getException().getMessage());
        assertTrue(jcs.instance(DOMAIN, "checked").applicationNames().isEmpty());

        final IRuntimeWorkingCopy rwc = server.getRuntime().createWorkingCopy();
        ((OracleCloudRuntime) rwc.loadAdapter(OracleCloudRuntime.class, PM)).getConfig().setIgnoreBuildError(true);
        rwc.save(true, PM);
        // Saving the runtime changes the server state, so the test waits for started again before
        // publishing.
        waitFor(() -> server.getServerState() == IServer.STATE_STARTED, "server start");
        assertEquals(IStatus.OK, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        assertEquals(List.of(project.getName()), jcs.instance(DOMAIN, "checked").applicationNames());

        final IProject utility = ResourcesPlugin.getWorkspace().getRoot().getProject("jcs-checked-utility-" + RUN);
        utility.create(PM);
        utility.open(PM);
        ProjectFacetsManager.create(utility).installProjectFacet(ProjectFacetsManager.getProjectFacet("jst.utility").getVersion("1.0"), null, PM);
        // A jst.utility project is not accepted as a module of this server: modify throws a
        // CoreException when the working copy is saved.
        assertThrows(CoreException.class, () -> modify(server, ServerUtil.getModule(utility), null));
    }

    @Test
    void theWhitelistScanBeforePublishLetsACleanArchiveDeployAndStopsOneWithErrors() throws Exception {
        final IServer server = startedServer("scanned");
        final IRuntimeWorkingCopy rwc = server.getRuntime().createWorkingCopy();
        final IOracleCloudTargetConfig config = ((OracleCloudRuntime) rwc.loadAdapter(OracleCloudRuntime.class, PM)).getConfig();
        // The scan is turned back on. A Java location is set as well, the same value that
        // activation uses.
        config.setPerformWhitelistScanPriorToPublish(true);
        config.setJavaLocation(System.getProperty("java.home"));
        rwc.save(true, PM);
        waitFor(() -> server.getServerState() == IServer.STATE_STARTED, "server start");

        final IProject project = webProject("jcs-scanned-web", "<p>scanned</p>");
        // The login config is part of what the first, clean scan accepts.
        CloudWebProjects.write(project.getFile("WebContent/WEB-INF/web.xml"),
            "<web-app version=\"2.5\"><login-config><auth-method>BASIC</auth-method></login-config></web-app>");
        final IFile spawn = project.getFile("src/app/Spawn.java");
        CloudWebProjects.write(spawn, "package app;\npublic class Spawn {\n}\n");
        final IProjectDescription desc = project.getDescription();
        // The Java nature and a classpath with src, the default JRE and a bin output folder let
        // Spawn.java compile into the module.
        desc.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(desc, PM);
        JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
            JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), PM);
        modify(server, ServerUtil.getModule(project), null);

        // The clean archive passes the scan and is deployed.
        assertEquals(IStatus.OK, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        final JavaCloudServer.Instance instance = jcs.instance(DOMAIN, "scanned");
        assertEquals(List.of(project.getName()), instance.applicationNames());
        final byte[] deployed = instance.archive(project.getName());

        // a call the cloud does not allow is an error of the scan: the changed archive is not deployed
        CloudWebProjects.write(spawn, "package app;\npublic class Spawn {\n"
            + "    public Object run() throws Exception { return new ProcessBuilder(\"ls\").start(); }\n}\n");
        // Builds the project so that the changed class is part of the archive that is published.
        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, PM);
        assertEquals(IStatus.ERROR, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        // The message names the scanned archive as the project name plus ".war".
        assertEquals("The whitelist scan found problems in " + project.getName() + ".war.", server.getServerStatus().getMessage());
        // The archive from the first publish is still the one deployed.
        assertArrayEquals(deployed, instance.archive(project.getName()));
    }

    @Test
    void badCredentialsStopTheServerWithAnErrorAndPublishingIsRefused() throws Exception {
        final IServer server = CloudProfileUtils.createServer(service("locked"));
        // With refused credentials the monitor stops the server. The wait also needs a status,
        // because the state can change before the status is set.
        waitFor(() -> server.getServerState() == IServer.STATE_STOPPED && server.getServerStatus() != null, "server stop");
        assertEquals(IStatus.ERROR, server.getServerStatus().getSeverity());

        final IStatus status = server.publish(IServer.PUBLISH_INCREMENTAL, PM);
        // Publishing a stopped server gives a warning, not an error.
        assertEquals(IStatus.WARNING, status.getSeverity());
        assertEquals("Server is not started", status.getMessage());
    }

    @Test
    void restartShowsStartingWhileTheRestartJobRunsAndALaunchConnectsUntilStarted() throws Exception {
        final IServer server = startedServer("restarted");
        final JavaCloudServer.Instance instance = jcs.instance(DOMAIN, "restarted");
        // Jobs take 3 seconds, so the STARTING state and "Restarting" can be seen before the
        // restart job ends.
        jcs.setJobMillis(3000);
        try {
            server.restart(ILaunchManager.RUN_MODE, PM);
            waitFor(() -> server.getServerState() == IServer.STATE_STARTING, "restarting state");
            assertEquals("Restarting", instance.state());
            // The instance counts one restart once the job finishes.
            waitFor(() -> instance.restarts() == 1, "restart job");
        }
        finally {
            // Restores 500 ms before the launch below, and also when the restart part fails.
            jcs.setJobMillis(500);
        }

        // A launch configuration of the cloud server type, tied to this server through
        // ATTR_SERVER_ID.
        final ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
            .getLaunchConfigurationType("oracle.cloud.server.launchConfigurationType").newInstance(null, "jcs-restarted-" + RUN);
        config.setAttribute(ServerUtil.ATTR_SERVER_ID, server.getId());
        config.launch(ILaunchManager.RUN_MODE, PM);
        // The server is STARTED as soon as launch returns, and the instance reports "Running".
        assertEquals(IServer.STATE_STARTED, server.getServerState());
        assertEquals("Running", instance.state());
    }

    @Test
    void thePublisherPrefixesTheWebLogicContextRootWithDomainAndService() throws Exception {
        final IServer server = startedServer("prefixed");
        final IProject project = webProject("jcs-prefixed-web", "<p>prefixed</p>");
        // The context root is written without a leading slash, and the publisher adds the prefix.
        final IFile descriptor = weblogicXml(project, "shop");
        final IServerWorkingCopy wc = server.createWorkingCopy();
        // Turns on only the preProcessPublisher, which rewrites the context root in the
        // workspace's weblogic.xml.
        wc.setAttribute("publishers", List.of("oracle.cloud.server.preProcessPublisher:true"));
        wc.modifyModules(new IModule[] { ServerUtil.getModule(project) }, null, PM);
        wc.save(true, PM);

        // Two publishes in a row check that the rewrite does not stack prefixes.
        for (int i = 0; i < 2; i++) { // publishing again leaves one prefix
            assertEquals(IStatus.OK, server.publish(IServer.PUBLISH_INCREMENTAL, PM).getSeverity());
        }
        final String xml = read(descriptor);
        // "shop" becomes "/jcsjobs/prefixed/shop": a slash, then domain, service and the original
        // root.
        assertTrue(xml.contains("<context-root>/" + DOMAIN + "/prefixed/shop</context-root>"), xml);
        // The deployed archive holds the same rewritten descriptor as the workspace file.
        assertEquals(xml, entry(jcs.instance(DOMAIN, "prefixed").archive(project.getName()), "WEB-INF/weblogic.xml"));
        assertLaunchUrl(server, ServerUtil.getModule(project), DOMAIN + "/prefixed/shop/index.jsp");
    }

    @Test
    void theRuntimeClasspathHoldsTheServletAndJspBundlesAndTheTransactionJar() throws Exception {
        // Both arguments are null; the provider returns the servlet bundle, the JSP bundle and the
        // transaction jar, in that order.
        final IClasspathEntry[] entries = new OracleCloudRuntimeClasspathProvider().resolveClasspathContainer(null, null);
        assertEquals(3, entries.length);
        assertEquals(FileLocator.getBundleFile(Platform.getBundle("javax.servlet")).getCanonicalPath(), entries[0].getPath().toOSString());
        assertEquals(FileLocator.getBundleFile(Platform.getBundle("javax.servlet.jsp")).getCanonicalPath(), entries[1].getPath().toOSString());
        final File tx = entries[2].getPath().toFile();
        // The transaction jar is under "libraries" in the workspace root, not inside a bundle.
        assertEquals(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "libraries/javax.transaction_1.0.0.0_1-1.jar"), tx);
        try (JarFile jar = new JarFile(tx)) {
            // The jar has a manifest, so the file is more than a name on the classpath.
            assertNotNull(jar.getManifest());
        }
    }

    @Test
    void theFacetRuntimeOfACloudRuntimeHasTheAdfComponentOfTheServicesAdfLibrary() throws Exception {
        // Gives the "adf" instance an ADF library of version 11.1.2.4.0 before its server and
        // runtime are created.
        jcs.instance(DOMAIN, "adf").addLibrary("adf.oracle.domain.webapp", "1.0", "11.1.2.4.0", ApplicationType.WAR, LibraryDeployType.READONLY);
        final IServer server = CloudProfileUtils.createServer(service("adf"));
        final List<IRuntimeComponent> components = RuntimeManager.getRuntime(server.getRuntime().getId()).getRuntimeComponents();
        assertEquals(1, components.size());
        assertEquals("oracle.weblogic.adf", components.get(0).getRuntimeComponentType().getId());
        // The library version 11.1.2.4.0 shows up as ADF component version 11.1.2.
        assertEquals("11.1.2", components.get(0).getRuntimeComponentVersion().getVersionString());
    }

    static String read(final IFile file) throws Exception {
        // Reads the file as UTF-8; getContents(true) reads it even when it is out of sync with the
        // disk after the publisher's rewrite.
        try (InputStream in = file.getContents(true)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
