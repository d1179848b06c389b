package oracle.eclipse.tools.cloud.java;

import static oracle.eclipse.tools.cloud.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.cloud.paas.api.ApplicationManager;
import oracle.cloud.paas.api.ConnectionFactory;
import oracle.cloud.paas.model.ApplicationType;
import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.JobStatus;
import oracle.cloud.paas.model.LibraryDeployType;
import oracle.cloud.paas.standin.JavaCloudServer;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.CloudProfileUtils;
import oracle.eclipse.tools.cloud.CloudServerLogModelFactory;
import oracle.eclipse.tools.cloud.ICloudJob;
import oracle.eclipse.tools.cloud.ICloudServerJobsLogModel;
import oracle.eclipse.tools.cloud.RemoteData;
import oracle.eclipse.tools.cloud.RemoteDataSet;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.job.CloudServerModelResource;
import oracle.eclipse.tools.cloud.job.JcsJobs;
import oracle.eclipse.tools.cloud.log.AppLogQueryCriteriaFactory;
import oracle.eclipse.tools.cloud.log.IAppLogQueryCriteria;
import oracle.eclipse.tools.cloud.log.IJobsLogQueryCriteria;
import oracle.eclipse.tools.cloud.log.IServiceInstanceLogEntry;
import oracle.eclipse.tools.cloud.log.IServiceInstanceLogModel;
import oracle.eclipse.tools.cloud.log.JobsLogQueryCriteriaFactory;
import oracle.eclipse.tools.cloud.log.ServiceInstanceLogModelFactory;
import oracle.eclipse.tools.cloud.log.Severity;
import oracle.eclipse.tools.cloud.log.Status;
import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.server.modules.CloudJavaEEModule;
import oracle.eclipse.tools.cloud.server.modules.CloudSharedLibrary;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

/** The views of a Java service's server: applications, libraries, jobs, logs, data sources and remote files. */
class JavaServiceViewsTest {

    static final String DOMAIN = "jcsviews";
    static final String SERVICE = "views";
    static final String USER = "viewer";
    static final String PASSWORD = "views-pw";
    /**
     * One monitor that reports nothing, shared by every call here that takes a progress monitor.
     */
    static final NullProgressMonitor PM = new NullProgressMonitor();
    /** Names of this run: the workspace and the connections' caches outlive a run. */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    static JavaCloudServer jcs;
    static JavaCloudServer.Instance instance;
    static IServer server;
    static OracleCloudRuntime runtime;
    /** A service of its own for the application log: failed jobs of the other tests log errors. */
    static JavaCloudServer.Instance logged;
    static IServer logServer;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        jcs = JavaCloudServer.start();
        instance = jcs.addInstance(DOMAIN, SERVICE, USER, PASSWORD);
        logged = jcs.addInstance(DOMAIN, "logged", USER, PASSWORD);
        final TasServer tas = TasServer.start();
        for (String service : new String[] { SERVICE, "logged" }) {
            tas.addService(DOMAIN, service, "JAVA", "READY", Map.of("REST", jcs.baseUrl(), "ADMIN_CONSOLE", jcs.baseUrl() + "console"), true);
        }
        final CloudConnection connection = StandIns.connect(tas, DOMAIN, USER, PASSWORD, "JCS views " + RUN);
        // A per-run profile id keeps this run's profile apart from those saved by earlier runs.
        connection.profile().setId("jcs-views-" + RUN);
        server = CloudProfileUtils.createServer(connection.services().find(SERVICE));
        // The runtime adapter of the first server; most tests work through it rather than through
        // the server.
        runtime = (OracleCloudRuntime) server.getRuntime().loadAdapter(OracleCloudRuntime.class, PM);
        logServer = CloudProfileUtils.createServer(connection.services().find("logged"));
    }

    /** Deploys through the plug-in's deployer, which waits for the job; an archive not starting with PK fails. */
    static IStatus deploy(final String application, final String archive) throws Exception {
        // The archive text goes into a temporary .war named after the application, and the
        // deployer's returned status carries the job's outcome.
        final File file = Files.createTempFile(application, ".war").toFile();
        Files.writeString(file.toPath(), archive);
        return runtime.getNuviaqDeployer().deploy(application, file.getPath(), PM);
    }

    static String text(final InputStream in) throws IOException {
        // Closes the stream once it is read and decodes the bytes as UTF-8.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void applicationsDeployedOnTheServiceButNotOnTheServerAndTheServicesLibrariesAreListed() throws Exception {
        final IProject web = ResourcesPlugin.getWorkspace().getRoot().getProject("jcs-views-web-" + RUN);
        web.create(PM);
        web.open(PM);
        // The jst.web 2.5 facet makes the project a module the server can take.
        ProjectFacetsManager.create(web).installProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web").getVersion("2.5"), null, PM);
        final IServerWorkingCopy wc = server.createWorkingCopy();
        // The web project is added to the server and also deployed, so the check below shows that
        // modules already on the server are left out of the runtime's list.
        wc.modifyModules(new IModule[] { ServerUtil.getModule(web) }, null, PM);
        wc.save(true, PM);
        assertTrue(deploy(web.getName(), "PK web").isOK());
        assertTrue(deploy("shop-" + RUN, "PK shop").isOK());
        // One read-only library with an implementation version and one custom library without one.
        instance.addLibrary("adf.oracle.domain.webapp", "1.0", "11.1.2.4.0", ApplicationType.WAR, LibraryDeployType.READONLY)
            .addLibrary("mylib", "2.0", null, ApplicationType.WAR, LibraryDeployType.CUSTOM);

        // other tests deploy applications of their own to the service
        final List<String> modules = new ArrayList<>();
        for (Object m : runtime.getModules().content()) {
            final CloudJavaEEModule module = (CloudJavaEEModule) m;
            // Each listed module belongs to this test's server.
            assertSame(server, module.getServer());
            modules.add(module.getName() + ":" + module.getType());
        }
        assertTrue(modules.contains("shop-" + RUN + ":war"), modules.toString());
        assertFalse(modules.contains(web.getName() + ":war"), modules.toString());

        final List<String> libraries = new ArrayList<>();
        for (Object l : runtime.getSharedLibraries().content()) {
            final CloudSharedLibrary lib = (CloudSharedLibrary) l;
            libraries.add(lib.getClass().getSimpleName() + ":" + lib.label() + ":" + lib.isReadOnly());
        }
        // Sorting makes the order stable, because CustomCloudSharedLibrary sorts before
        // ReadOnlyCloudSharedLibrary.
        libraries.sort(null);
        assertEquals(List.of("CustomCloudSharedLibrary:mylib [2.0]:false",
            "ReadOnlyCloudSharedLibrary:adf.oracle.domain.webapp [1.0, 11.1.2.4.0]:true"), libraries);
    }

    @Test
    void theJobsLogListsTheServicesJobsByFilterTextAndSavedCriteriaAndAPollWithNothingNewIsNoChange() throws Exception {
        assertTrue(deploy("joblog-ok-" + RUN, "PK fine").isOK());
        final IStatus failed = deploy("joblog-bad-" + RUN, "not an archive");
        assertEquals(IStatus.ERROR, failed.getSeverity());
        assertTrue(failed.getException().getMessage().contains("is not a valid Java EE archive"), failed.getException().getMessage());

        // the view's refresh on new content runs on the UI thread: here the jobs are fetched before the view reads them
        final ICloudServerJobsLogModel model = CloudServerLogModelFactory.create(server);
        final JcsJobs jobs = ((CloudServerModelResource) model.resource()).jcsJobs();
        final AtomicInteger changes = new AtomicInteger();
        // Counts content events from the jobs' remote data.
        jobs.attach(new FilteredListener<RemoteData.ContentEvent>() {
            @Override
            protected void handleTypedEvent(final RemoteData.ContentEvent event) {
                changes.incrementAndGet();
            }
        });
        jobs.fetch();
        // The second fetch finds nothing new and fires no event, so two fetches count one change.
        jobs.fetch();
        assertEquals(1, changes.get());

        // The filter ignores case: the upper-case text matches the lower-case application name.
        model.setFilterText("JOBLOG-BAD-" + RUN);
        assertEquals(1, model.getJobs().size());
        final ICloudJob job = model.getJobs().get(0);
        assertEquals("joblog-bad-" + RUN, job.getApplication().content());
        assertEquals("FAILED", job.getStatus().content());
        assertEquals("Deploy application", job.getOperation().content());
        model.setFilterText("joblog");
        // joblog matches both the good and the bad deployment of this run.
        assertEquals(2, model.getJobs().size());
        model.dispose();

        // the saved criteria: all statuses at first; only failed jobs once the criteria say so
        final IJobsLogQueryCriteria criteria = JobsLogQueryCriteriaFactory.getInstance();
        // The criteria are kept in a file in the plug-in's state folder, so a change outlives the
        // model that made it.
        assertTrue(new File(CloudPlugin.state().toFile(), "cloud-jobs-log-query-criteria.xml").exists());
        assertEquals(Status.values().length, criteria.getStatus().size());
        // The finally block puts every status back, since the criteria are shared with later
        // models and runs.
        try {
            criteria.getStatus().clear();
            criteria.getStatus().insert().setItem(Status.FAILED);
            // A model created after the change reads the new criteria, so only the failed
            // deployment remains.
            final ICloudServerJobsLogModel failedOnly = CloudServerLogModelFactory.create(server);
            ((CloudServerModelResource) failedOnly.resource()).jcsJobs().fetch();
            failedOnly.setFilterText("joblog");
            assertEquals(List.of("joblog-bad-" + RUN), applications(failedOnly));
            failedOnly.dispose();
        }
        finally {
            criteria.getStatus().clear();
            for (Status status : Status.values()) {
                criteria.getStatus().insert().setItem(status);
            }
        }
    }

    /**
     * Application names of the model's jobs, in the model's order.
     */
    static List<String> applications(final ICloudServerJobsLogModel model) {
        final List<String> list = new ArrayList<>();
        for (ICloudJob job : model.getJobs()) {
            list.add(job.getApplication().content());
        }
        return list;
    }

    @Test
    void theLogOfAJobIsKeptOnlyOnceTheJobHasEnded() throws Exception {
        final INuviaqDeployer deployer = runtime.getNuviaqDeployer();
        final ApplicationManager apps = ConnectionFactory.createConnection(new URL(jcs.baseUrl()), DOMAIN, USER, PASSWORD).getApplicationManager();
        // With 1500 ms a job is still running when its log is first read. The finally block
        // restores 500 ms for the other tests.
        jcs.setJobMillis(1500);
        final Job job;
        try {
            job = apps.deployApplication(DOMAIN, SERVICE, "logged-" + RUN, ApplicationType.WAR, new ByteArrayInputStream("PK..".getBytes()));
            final String running = deployer.getJobLogs(job.getJobId()).get("job.log");
            assertTrue(running.contains("started"), running);
            assertFalse(running.contains("completed"), running);
            // Polls the job's status until it leaves RUNNING, and only then is the log read again.
            waitFor(() -> apps.describeJob(job.getJobId()).getStatus() != JobStatus.RUNNING, "job end");
        }
        finally {
            jcs.setJobMillis(500);
        }
        final String ended = deployer.getJobLogs(job.getJobId()).get("job.log");
        assertTrue(ended.contains("Deploy application completed"), ended);
    }

    @Test
    void theApplicationLogHoldsTheRecordsOfTheSavedCriteria() throws Exception {
        final long now = System.currentTimeMillis();
        // Three records one second apart, oldest first: a notification, a warning and an error
        // whose exception text holds < and &.
        logged.log(new Date(now - 3000), "NOTIFICATION", "16", "shop", "shop started", null)
            .log(new Date(now - 2000), "WARNING", "1", "shop", "slow request", null)
            .log(new Date(now - 1000), "ERROR", "1", "cart", "cart failed", "java.lang.IllegalStateException: <none> & more");

        // the default criteria: warnings and errors, newest first
        IServiceInstanceLogModel model = ServiceInstanceLogModelFactory.create(logServer);
        // The notification is dropped, and the error, logged last, comes first.
        assertEquals(List.of("cart failed", "slow request"), messages(model));
        final IServiceInstanceLogEntry error = model.getLogs().get(0);
        assertEquals(Severity.ERROR, error.getSeverity().content());
        // The details join the message and the exception text with a newline, and < and & come
        // back as written.
        assertEquals("cart failed\njava.lang.IllegalStateException: <none> & more", error.getDetails().content());
        // Compared in whole seconds: the error was logged 1000 ms before now, so its second is
        // now/1000 - 1.
        assertEquals(now / 1000 - 1, error.getTimestamp().content().getTime() / 1000);

        model.setFilterText("SLOW");
        assertEquals(List.of("slow request"), messages(model));

        // These criteria belong to the logged service's runtime. Limiting them to the shop
        // application and adding notifications affects only a newly created model.
        final IAppLogQueryCriteria criteria = AppLogQueryCriteriaFactory.getInstance((OracleCloudRuntime) logServer.getRuntime().loadAdapter(OracleCloudRuntime.class, PM));
        criteria.setApp("shop");
        criteria.getSeverities().insert().setItem(Severity.NOTIFICATION);
        model = ServiceInstanceLogModelFactory.create(logServer);
        // The cart error is now excluded, and the two shop records come newest first.
        assertEquals(List.of("slow request", "shop started"), messages(model));
    }

    /** The records once the log has loaded (the view's refresh runs on the UI thread: here it is called). */
    static List<String> messages(final IServiceInstanceLogModel model) throws Exception {
        // Calls refresh on each poll and stops once any record is present.
        waitFor(() -> {
            model.refresh();
            return !model.getLogs().isEmpty();
        }, "application log");
        final List<String> list = new ArrayList<>();
        for (IServiceInstanceLogEntry entry : model.getLogs()) {
            list.add(entry.getMessage().content());
        }
        return list;
    }

    @Test
    void theDataSourcesOfTheServiceAreListed() {
        // The data sources come back in the order they were added.
        instance.addDataSource("jdbc/orders").addDataSource("jdbc/audit");
        final JavaServiceDataSources dataSources = runtime.getDataSourceRoot();
        final List<String> names = new ArrayList<>();
        for (JavaServiceDataSource ds : dataSources.content()) {
            names.add(ds.getName());
        }
        assertEquals(List.of("jdbc/orders", "jdbc/audit"), names);
        // The data-source root knows the server it belongs to.
        assertSame(server, dataSources.getServer());
    }

    @Test
    void remoteFilesAreCreatedWrittenRenamedCopiedAndDeleted() throws Exception {
        final JavaServiceFileSystem fs = runtime.getFileSystem();
        // The true flag creates the folder or file when it is missing.
        final FolderFacade docs = fs.folder("docs-" + RUN, true);
        final FileFacade readme = docs.file("readme.txt", true);
        readme.write(new ByteArrayInputStream("Café".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Café", text(readme.content()));
        assertEquals("Café", new String(instance.fileContent("docs-" + RUN + "/readme.txt"), StandardCharsets.UTF_8));

        // rename returns a new facade for the new name, and the old name is gone from the folder.
        final FileFacade notes = (FileFacade) readme.rename("notes.txt");
        assertEquals("notes.txt", notes.name());
        assertFalse(docs.contains("readme.txt"));

        final FolderFacade archive = fs.folder("archive-" + RUN, true);
        final FileFacade copy = (FileFacade) notes.copy(archive, PM);
        assertEquals("Café", text(copy.content()));
        // Copying onto an existing file with no resolver is refused with IllegalArgumentException
        // naming the clashing path.
        final IllegalArgumentException clash = assertThrows(IllegalArgumentException.class, () -> notes.copy(archive, PM));
        assertEquals("Resource \"archive-" + RUN + "/notes.txt\" already exists.", clash.getMessage());

        notes.write(new ByteArrayInputStream("hello again".getBytes()));
        // A resolver that answers OVERWRITE for every clash lets the copy replace the earlier one
        // with the new content.
        final ConflictResolver overwrite = new ConflictResolver() {
            @Override
            public Resolution resolve(final org.eclipse.sapphire.modeling.Path path) {
                return Resolution.OVERWRITE;
            }
        };
        assertEquals("hello again", text(((FileFacade) notes.copy(archive, overwrite, PM)).content()));

        archive.delete();
        assertFalse(fs.contains("archive-" + RUN));
        assertNull(instance.fileContent("archive-" + RUN + "/notes.txt"));

        // The folder adapts to a remote data set holding exactly one element, its members object.
        final RemoteDataSet set = Platform.getAdapterManager().getAdapter(docs, RemoteDataSet.class);
        assertEquals(1, set.size());
        assertSame(docs.members(), set.iterator().next());
    }

    @Test
    void aLocalFolderIsUploadedAndTheRemoteTreeCopiedIntoAWorkspaceProject() throws Exception {
        // A local tree with one file at the top and one in a subfolder, so the copy has to
        // recurse.
        final File site = new File(Files.createTempDirectory("jcs").toFile(), "site-" + RUN);
        new File(site, "js").mkdirs();
        Files.writeString(new File(site, "index.html").toPath(), "<p>local</p>");
        Files.writeString(new File(site, "js/app.js").toPath(), "run();");

        // A java.io.File adapts to a facade, and its copy into the remote file system comes back
        // as a JavaServiceFolder.
        final FolderFacade local = (FolderFacade) Platform.getAdapterManager().getAdapter(site, ResourceFacade.class);
        final JavaServiceFileSystem fs = runtime.getFileSystem();
        final FolderFacade uploaded = (FolderFacade) local.copy(fs, PM);
        assertInstanceOf(JavaServiceFolder.class, uploaded);
        assertEquals("run();", new String(instance.fileContent("site-" + RUN + "/js/app.js")));

        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("jcs-files-" + RUN);
        project.create(PM);
        project.open(PM);
        // The project's facade is the target, so copying the remote folder makes a folder of the
        // same name in the project.
        final FolderFacade workspace = (FolderFacade) project.getAdapter(ResourceFacade.class);
        uploaded.copy(workspace, PM);
        assertEquals("<p>local</p>", text(project.getFile("site-" + RUN + "/index.html").getContents(true)));
        assertEquals("run();", text(project.getFile("site-" + RUN + "/js/app.js").getContents(true)));

        // copying again into the same folder, with no resolver, is refused
        assertThrows(IllegalArgumentException.class, () -> uploaded.copy(workspace, PM));
    }

    @Test
    void workspaceFilesAndFoldersAreRenamedThroughTheirFacades() throws Exception {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("jcs-rename-" + RUN);
        project.create(PM);
        project.open(PM);
        final FolderFacade root = (FolderFacade) project.getAdapter(ResourceFacade.class);
        // Creates src/a.txt and renames the file. The next line finds the existing folder without
        // the create flag and renames it, leaving web/b.txt.
        root.folder("src", true).file("a.txt", true).rename("b.txt");
        root.folder("src").rename("web");
        assertTrue(project.getFile("web/b.txt").exists());
    }

    @Test
    void aWriteThatBreaksOffLeavesTheWorkspaceFileAsItWas() throws Exception {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("jcs-write-" + RUN);
        project.create(PM);
        project.open(PM);
        final FileFacade notes = ((FolderFacade) project.getAdapter(ResourceFacade.class)).file("notes.txt", true);
        notes.write(new ByteArrayInputStream("kept".getBytes()));
        // A stream whose first read fails, as a dropped connection would.
        final InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        };
        // The failure surfaces as a RuntimeException, and the file keeps its earlier content.
        assertThrows(RuntimeException.class, () -> notes.write(broken));
        assertEquals("kept", text(project.getFile("notes.txt").getContents(true)));
    }
}
