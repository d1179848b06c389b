/*
 * Tests the developer cloud tooling inside a running Eclipse host. boot points user.home at a
 * temporary folder with its own Maven settings, starts a DevCloudServer holding one user and the
 * projects Shop (the user is a member) and Other, and builds one shared CloudConnection that most
 * tests reach through devService and shop. The tests then drive project services, the push
 * operation, Maven deployment, Hudson jobs and connection removal, and check the server's files
 * and the Eclipse models. The server and connection are static, so projects added by one test
 * remain for the tests after it. The removal test carries the only @Order annotation and so runs
 * before all the others.
 */
package oracle.eclipse.tools.cloud.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.tasktop.c2c.server.cloud.domain.ServiceType;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.CloudProfileUtils;
import oracle.eclipse.tools.cloud.hudson.HudsonClient;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.dev.internal.GitCommitUtil;
import oracle.eclipse.tools.cloud.dev.internal.MavenUtil;
import oracle.eclipse.tools.cloud.maven.MavenRunner;
import oracle.eclipse.tools.cloud.maven.config.MavenSettingsModelFactory;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.whitelist.CloudWebProjects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.commons.repositories.core.RepositoryLocation;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.devcloud.DevCloudServer;
import eclipse.host.EclipseHost;

/*
 * The developer cloud jobs against the DevCloudServer stand-in, in the host's workbench (xvfb-run): the code adds and removes
 * build servers, closes editors, moves projects and asks the user through it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DevCloudJobsTest {

    /**
     * Used both to register the user on the server and on each profile; the push test checks that
     * this password never appears in plain text in settings.xml.
     */
    static final String USER = "dev@example.com";
    static final String PASSWORD = "Dev-Secret1";

    /**
     * Started once in boot and shared, so each test adds projects under names no other test uses.
     */
    static DevCloudServer server;
    /**
     * "devdom" plus at most five digits of nanoTime. Tests take substring(6) to get just the
     * digits for unique project names: "devdom4217" gives "4217" and the project "Web4217".
     */
    static String domain;
    /**
     * Server-assigned id of Shop, used to build service URLs, repository paths and job names.
     */
    static String shopId;
    static CloudConnection connection;
    /**
     * The real home, kept so the local Maven repository can be found and restored after all tests.
     */
    static String userHome;
    static File home;

    @BeforeAll
    static void boot() throws Exception {
        // The host has to run before any workspace, plugin or display call below.
        EclipseHost.start();
        // the code keeps Maven settings in ~/.m2: the IDE's home is a folder of the test, whose settings use the local repository
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("devcloud-home").toFile();
        new File(home, ".m2").mkdirs();
        // The local repository points at the real user's one, so artifacts already there stay
        // available while this home is empty; the servers element starts empty, so any server
        // entry the push test sees was added by the code.
        Files.writeString(new File(home, ".m2/settings.xml").toPath(), "<settings xmlns=\"http://maven.apache.org/SETTINGS/1.0.0\"><localRepository>"
                + new File(userHome, ".m2/repository").getAbsolutePath() + "</localRepository><servers></servers></settings>");
        // Switched only after the settings are written and before anything reads user.home.
        System.setProperty("user.home", home.getAbsolutePath());

        server = DevCloudServer.start();
        domain = "devdom" + System.nanoTime() % 100000;
        // DEVELOPER_FULL is the role that getUserDcsRoles is later expected to report.
        server.addUser(domain, USER, PASSWORD, "DEVELOPER_FULL");
        shopId = server.addProject(domain, "Shop", USER);
        // Other has no member, so the listing test sees Shop:true then Other:false.
        server.addProject(domain, "Other");
        // The domain is part of the name, which keeps the connection name distinct between runs.
        connection = newConnection("dev-" + domain, server);
    }

    @AfterAll
    static void restoreHome() {
        // Lets later code in the same JVM see the real home again.
        System.setProperty("user.home", userHome);
    }

    /** A developer-only connection, as the profile form fills it. */
    static CloudConnection newConnection(final String name, final DevCloudServer server) {
        final CloudConnection c = OracleCloudTools.connect();
        final ICloudProfile p = c.profile();
        // The id is the name plus "-id"; the removal test looks for this id in secure storage and
        // in the saved connections file.
        p.setId(name + "-id");
        p.setConnectionName(name);
        p.setIdentityDomain(domain);
        p.setUser(USER);
        p.setPassword(PASSWORD);
        p.setDevCloudBaseUrl(server.baseUrl());
        // Both developer cloud URLs point at the same server.
        p.setDevCloudEcUrl(server.baseUrl());
        return c;
    }

    /** The project's Hudson server in Mylyn's builds model, as a previous session saved it. */
    static void restoredBuildServer(final DevCloudServer server, final String projectId, final String password) {
        // Drops one trailing slash, e.g. ".../hudson/" becomes ".../hudson", the form the build
        // service test compares server URLs in.
        final String url = server.serviceUrl(projectId, "hudson").replaceAll("/$", "");
        final Map<String, String> attributes = new HashMap<>();
        attributes.put("id", url);
        final RepositoryLocation location = new RepositoryLocation(attributes);
        location.setUrl(url);
        location.setUserName(USER);
        // The stored password is the caller's and may differ from the user's real one; the locked
        // project test passes a wrong one so Hudson refuses it.
        location.setCredentials(org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType.HTTP,
                new org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials(USER, password, true));
        final IBuildServer s = BuildsUiInternal.createServer("org.eclipse.mylyn.hudson", location);
        s.setUrl(url);
        s.setName(projectId + " Build Server");
        // Adding it straight to the model's server list reproduces a server restored at startup,
        // before any build service has created one.
        BuildsUiInternal.getModel().getServers().add(s);
    }

    static DevServiceDesc devService(final CloudConnection c) {
        // Returns the first DevServiceDesc among the connection's services, or null when there is
        // none.
        for (CloudService s : c.services().content()) {
            if (s instanceof DevServiceDesc) {
                return (DevServiceDesc) s;
            }
        }
        return null;
    }

    static CloudProject shop() {
        // Looked up on each call, so it reflects the current project list.
        return devService(connection).project("Shop");
    }

    /**
     * The caller's target type decides T; pairing a type with the wrong class fails with
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends CloudProjectService> T service(final CloudProject cp, final ServiceType type) {
        for (CloudProjectService s : cp.projectServices().content()) {
            if (s.getProjectService().getServiceType() == type) {
                return (T) s;
            }
        }
        return null;
    }

    @Test
    void developerServiceListsProjectsServicesAndRepositories() throws Exception {
        final DevServiceDesc dev = devService(connection);
        assertNotNull(dev, "developer service discovered");
        final List<String> listed = new ArrayList<>();
        for (CloudProject cp : dev.cloudProjects().content()) {
            listed.add(cp.name() + ":" + cp.isMember());
        }
        // Only the first two are checked, since other tests add more projects to the same server
        // and domain.
        assertEquals(List.of("Shop:true", "Other:false"), listed.subList(0, 2));

        final List<String> kinds = new ArrayList<>();
        for (CloudProjectService s : shop().projectServices().content()) {
            kinds.add(s.getProjectService().getServiceType().name());
        }
        // The three services are expected exactly, in this order.
        assertEquals(List.of("SCM", "TASKS", "BUILD"), kinds);
        final ScmService scm = service(shop(), ServiceType.SCM);
        // The repository URL is named after the project id with ".git" added.
        assertEquals(List.of(server.repositoryUrl(shopId, shopId + ".git")),
                List.of(scm.gitRepos().content().get(0).getUrl()));

        assertEquals(List.of("DEVELOPER_FULL"), DevCloudCore.getUserDcsRoles(server.baseUrl(), connection.profile(), "developer", false));
    }

    @Test
    void validateAcceptsGoodCredentialsAndRefusesBadOnes() {
        assertTrue(DevCloudCore.validate(connection.profile(), domain).ok());
        // A fresh profile copied from the shared one, so changing its password leaves the
        // connection's profile untouched.
        final ICloudProfile bad = ICloudProfile.TYPE.instantiate();
        bad.copy(connection.profile());
        bad.setPassword("wrong");
        assertFalse(DevCloudCore.validate(bad, domain).ok());
    }

    @Test
    void taskServiceActivatesWithItsBuiltInQueries() {
        final TaskService tasks = service(shop(), ServiceType.TASKS);
        // A task service starts off until the user turns it on.
        assertFalse(tasks.isActivated());
        tasks.setActivated(true);
        assertTrue(tasks.isActivated());
        // Activation registers a task repository of connector kind CloudDev at the tasks service
        // URL for the user.
        assertEquals("CloudDev", DevCloudCore.findTaskRepository(server.serviceUrl(shopId, "tasks"), USER).getConnectorKind());

        tasks.getBuiltInQueries();
        final BuiltInQuery mine = tasks.findBuiltInQuery("Mine");
        assertFalse(mine.isActivated());
        mine.setActivated(true);
        assertTrue(mine.isActivated());
        // Activating Mine adds one repository query; deactivating it brings the count back to
        // zero.
        assertEquals(1, DevCloudCore.getRepositoryQueries(tasks).size());
        mine.setActivated(false);
        assertFalse(mine.isActivated());
        assertEquals(0, DevCloudCore.getRepositoryQueries(tasks).size());

        // the user turns the service off: its task repository goes, after its editors are looked at
        Display.getDefault().syncExec(() -> tasks.setActivated(false));
        assertFalse(tasks.isActivated());
    }

    /** A Java web project (Java 1.6 and web facets, sources in src, web content in WebContent) in the given folder. */
    static IProject webProject(final String name, final File folder) throws Exception {
        final IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        final IProjectDescription created = ResourcesPlugin.getWorkspace().newProjectDescription(name);
        // The project's location is the given folder, which may lie outside the workspace.
        created.setLocation(new org.eclipse.core.runtime.Path(folder.getAbsolutePath()));
        p.create(created, null);
        // Opened before its description is read and changed, since a closed project's description
        // can't be edited.
        p.open(null);
        final IProjectDescription d = p.getDescription();
        // Only the Java nature is set; the facets come from the file written below.
        d.setNatureIds(new String[] { JavaCore.NATURE_ID });
        p.setDescription(d, null);
        // The source folder is src, the JRE comes through its container and output goes to
        // build/classes.
        CloudWebProjects.write(p.getFile(".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath><classpathentry kind=\"src\" path=\"src\"/>"
                + "<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/><classpathentry kind=\"output\" path=\"build/classes\"/></classpath>");
        // Declares java 1.6 and jst.web 3.0, which make it a web project.
        CloudWebProjects.write(p.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"),
                "<faceted-project><installed facet=\"java\" version=\"1.6\"/><installed facet=\"jst.web\" version=\"3.0\"/></faceted-project>");
        // One source and one web file give the push content to commit; the push test looks for
        // Hello.java in the commit.
        CloudWebProjects.write(p.getFile("src/shop/Hello.java"), "package shop; public class Hello {}");
        CloudWebProjects.write(p.getFile("WebContent/index.html"), "<html><body>Shop</body></html>");
        return p;
    }

    @Test
    void pushProjectsGeneratesMavenFilesCommitsPushesAndCreatesTheBuildJob() throws Exception {
        final IPushProjectsToCloudOp op = IPushProjectsToCloudOp.TYPE.instantiate();
        op.setConnectionName(connection.name());
        op.setCloudProjectId(shopId);
        op.setCloudProject(shop());
        op.getMavenBuildArtifactsGenConfig().setGroupId("com.example.shop");
        op.getGitConfig().setGitUser(USER);
        op.getGitConfig().setCommitMessage("Push the web project");
        // as the push wizard hands it over: a workspace project outside the clone, which the push moves into it
        final String name = "Web" + domain.substring(6);
        // The project starts in a temporary folder outside both the workspace and the clone.
        final IProject web = webProject(name, Files.createTempDirectory("outside").resolve(name).toFile());
        op.setProjectsToPush(Set.of(web));

        final Status status = op.execute(new ProgressMonitor());
        assertTrue(status.ok(), status.message());
        // Collects dialogs, answering OK, until exactly one has appeared, and checks that it is
        // the success message.
        assertEquals(List.of("Project(s) successfully synchronized with Oracle Cloud."), StandIns.answerDialogs(a -> a.size() == 1, true));
        final String clone = op.getGitConfig().getLocalGitRepoPath().content();
        // After the push the project lives in a folder of its own name inside the local clone.
        assertEquals(new File(clone, name), web.getLocation().toFile());

        // the commit reached the bare repository
        try (Git bare = Git.open(server.repositoryDir(shopId, shopId + ".git"))) {
            // The log starts with the newest commit, so the first entry is the pushed one.
            final RevCommit head = bare.log().call().iterator().next();
            assertEquals("Push the web project", head.getFullMessage());
            final List<String> files = new ArrayList<>();
            try (TreeWalk walk = new TreeWalk(bare.getRepository())) {
                walk.addTree(head.getTree());
                // Recursive, so the walk yields full file paths under each folder instead of
                // stopping at folders.
                walk.setRecursive(true);
                while (walk.next()) {
                    files.add(walk.getPathString());
                }
            }
            // A pom sits at the project root and another in .maven.build, next to the committed
            // source.
            assertTrue(files.containsAll(List.of(name + "/pom.xml", name + "/.maven.build/pom.xml", name + "/src/shop/Hello.java")), files.toString());
        }
        final String pom = Files.readString(new File(web.getLocation().toFile(), "pom.xml").toPath());
        // The project is packaged as a war and deployed over dav to the project's maven service
        // URL.
        assertTrue(pom.contains("<packaging>war</packaging>") && pom.contains("<url>dav:" + server.serviceUrl(shopId, "maven") + "</url>"), pom);
        // Maven reads it (strictly: no unknown tag), and the project's JRE is no dependency of it
        final org.apache.maven.model.Model model = new org.apache.maven.model.io.xpp3.MavenXpp3Reader().read(new java.io.StringReader(pom), true);
        assertEquals("com.example.shop", model.getGroupId());
        assertEquals(List.of("javaee-web-api"), model.getDependencies().stream().map(d -> d.getArtifactId()).toList());

        // the settings server entry of the connection holds the password encrypted with the generated master password
        final String settings = Files.readString(new File(home, ".m2/settings.xml").toPath());
        // Maven writes encrypted values in braces, so a password element starting with { holds the
        // encrypted form.
        assertTrue(settings.contains("<username>" + USER + "</username>") && settings.contains("<password>{"), settings);
        assertFalse(settings.contains(PASSWORD));
        assertTrue(new File(home, ".m2/settings-security.xml").isFile());

        // Job names take the form projectId.name-build, e.g. "<shopId>.Web4217-build".
        final String job = shopId + "." + name + "-build";
        assertEquals(List.of(job), server.jobNames(shopId));
        final String config = server.jobConfig(shopId, job);
        // The job runs clean install deploy, finds the pom relative to the repository root and is
        // triggered only by changes under the project's folder.
        assertTrue(config.contains("<targets>clean install deploy</targets>") && config.contains("<pom>" + name + "/pom.xml</pom>")
                && config.contains("<includedRegions>" + name + "/.*</includedRegions>"), config);
        // The push starts the new job once.
        assertEquals(1, server.buildCount(shopId, job));
    }

    @Test
    void libraryJarIsDeployedToTheProjectMavenRepositoryThroughMvn() throws Exception {
        final File jar = new File(home, "shop-lib.jar");
        // A minimal jar with one entry is enough to deploy.
        try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar))) {
            out.putNextEntry(new java.util.zip.ZipEntry("shop/Lib.txt"));
            out.write("lib".getBytes(StandardCharsets.UTF_8));
        }
        // The repository id derived from the connection, handed to mvn with the URL.
        final String repositoryId = MavenSettingsModelFactory.getAuthProfileId(connection);
        // the push deploys each library jar through mvn and waits for it to end
        MavenUtil.deployLibraryToRemoteRepo(MavenRunner.getMavenRunner(), repositoryId, server.serviceUrl(shopId, "maven"), jar, "oepe-synth",
                "shop-lib", "1.0", new NullProgressMonitor());
        // The standard Maven layout places it at group/artifact/version/artifact-version.jar, e.g.
        // oepe-synth/shop-lib/1.0/shop-lib-1.0.jar.
        assertTrue(new File(server.mavenDir(shopId), "oepe-synth/shop-lib/1.0/shop-lib-1.0.jar").isFile());
    }

    @Test
    void buildServiceListsPlansAndBuilds() throws Exception {
        final String ciId = server.addProject(domain, "Ci", USER);
        final String hudson = server.serviceUrl(ciId, "hudson");
        // The server prefixes the job with the project id, which is why the call below addresses
        // ciId.app-build.
        HudsonClient.doPostXML(connection.profile(), hudson + "createItem?name=app-build", "<project/>");
        // Starts one build, the single entry of the history checked below.
        HudsonClient.doGet(connection.profile(), hudson + "job/" + ciId + ".app-build/build");
        final String webId = server.addProject(domain, "CiWeb", USER);
        // A second project gets one job and no build.
        HudsonClient.doPostXML(connection.profile(), server.serviceUrl(webId, "hudson") + "createItem?name=web-build", "<project/>");

        // the project's build service starts activated, which creates its build server in the builds model
        final BuildService builds = service(devService(connection).project("Ci"), ServiceType.BUILD);
        assertTrue(builds.isActivated());
        // The server URL is the Hudson URL without its trailing slash.
        assertEquals(List.of(hudson.replaceAll("/$", "")), List.of(DevCloudCore.findBuildServer(builds).getUrl()));
        final List<Object> plans = builds.buildPlans().content();
        assertEquals(1, plans.size(), plans.toString());
        final DcsBuildPlan plan = (DcsBuildPlan) plans.get(0);
        assertEquals(ciId + ".app-build", plan.plan().getId());
        final List<Object> history = plan.dcsBuilds().content();
        assertEquals(1, history.size());
        // The build refers back to the same plan the service listed.
        assertEquals(plan.plan(), ((IBuild) history.get(0)).getPlan());

        // the other project's build server refreshes its plans: the builds model holds the plans of both servers
        final BuildService webBuilds = service(devService(connection).project("CiWeb"), ServiceType.BUILD);
        assertEquals(1, webBuilds.buildPlans().content().size());
        // Runs nothing, but returns only after the work already queued on the display thread has
        // run, so the model read below is up to date.
        Display.getDefault().syncExec(() -> {});
        final List<String> modelPlans = BuildsUiInternal.getModel().getPlans().stream().map(p -> p.getId()).toList();
        assertTrue(modelPlans.containsAll(List.of(ciId + ".app-build", webId + ".web-build")), modelPlans.toString());

        // the user turns the service off: the server's editors close and the server leaves the builds model
        Display.getDefault().syncExec(() -> builds.setActivated(false));
        assertNull(DevCloudCore.findBuildServer(builds));
        // Deactivation also empties the service's plan list.
        assertTrue(builds.buildPlans().content().isEmpty());
    }

    @Test
    void buildPlansShowTheFailedFetchWhenHudsonRefusesTheServerCredentials() throws Exception {
        final String lockedId = server.addProject(domain, "Locked", USER);
        // The saved password differs from the user's real one, so Hudson refuses the server's
        // requests.
        restoredBuildServer(server, lockedId, "outdated");
        final DevServiceDesc dev = devService(connection);
        // Re-reads the project list so the project just added is included.
        dev.cloudProjects().fetch();
        final BuildService builds = service(dev.project("Locked"), ServiceType.BUILD);
        // The failed fetch shows as the single FetchFailedNode instead of plans.
        assertEquals(List.of(oracle.eclipse.tools.weblogic.fetch.FetchFailedNode.INSTANCE), builds.buildPlans().content());
    }

    /** Runs an action on the display's thread, as the IDE runs the user's, and answers each dialog it opens; gives their texts. */
    static List<String> onDisplayAnswering(final Runnable action, final boolean ok) throws Exception {
        final CompletableFuture<Void> done = new CompletableFuture<>();
        // asyncExec leaves the test thread free to answer the dialogs; with syncExec it would
        // block while a modal dialog holds the display thread.
        Display.getDefault().asyncExec(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        // Keeps answering dialogs until the action has ended.
        final List<String> asked = StandIns.answerDialogs(a -> done.isDone(), ok);
        // Rethrows a failure of the action, wrapped in an ExecutionException.
        done.get();
        return asked;
    }

    // removing a connection asks the user about each of its clones in the Git Repositories view, and about no other repository there
    @Test
    @Order(1)
    void removingAConnectionDeletesItsClonesTaskRepositoriesPasswordAndProfile() throws Exception {
        // Its own server keeps the removal away from the shared server and connection.
        final DevCloudServer own = DevCloudServer.start();
        own.addUser(domain, USER, PASSWORD);
        final String id = own.addProject(domain, "Gone", USER);
        final String name = "gone-" + domain;
        final CloudConnection gone = newConnection(name, own);
        // Saved, so the connections file has an entry for the removal to delete.
        gone.profile().resource().save();
        // The secure storage node checked after the removal is created here.
        CloudProfileUtils.saveSecurePassword(gone.profile(), PASSWORD);
        final CloudProject project = devService(gone).project("Gone");
        final TaskService tasks = service(project, ServiceType.TASKS);
        tasks.setActivated(true);
        assertTrue(tasks.isActivated());
        // The build service starts activated, so its build server already exists.
        final IBuildServer builds = DevCloudCore.findBuildServer(service(project, ServiceType.BUILD));
        assertNotNull(builds);
        // a repository of the user's, unrelated to the connection, listed in the Git Repositories view before the clone
        final File unrelated = new File(Files.createTempDirectory("unrelated").toFile(), ".git");
        Git.init().setGitDir(unrelated).setDirectory(unrelated.getParentFile()).call().close();
        // Registered before the clone; after the removal it has to remain in the view.
        org.eclipse.egit.ui.Activator.getDefault().getRepositoryUtil().addConfiguredRepository(unrelated);
        // a clone of the project's repository, with a workspace project in it whose files are not committed yet
        final File clone = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "clone-" + name);
        final String remote = ((ScmService) service(project, ServiceType.SCM)).gitRepos().content().get(0).getUrl();
        // The clone goes under the workspace root.
        GitCommitUtil.cloneGitRepo(gone.profile(), clone.getAbsolutePath(), id, remote, new NullProgressMonitor());
        // The project's files are never committed, which causes the second question on removal.
        final IProject cloned = webProject("Cloned" + domain.substring(6), new File(clone, "Cloned"));
        final String question = "Are you sure you want to delete the Git repository and working directory under \"" + clone + "\"?";

        // the user declines: the clone and the connection stay
        assertEquals(List.of(question), onDisplayAnswering(gone::remove, false));
        assertTrue(cloned.exists() && new File(clone, ".git").isDirectory());
        assertTrue(OracleCloudTools.connections().contains(gone));

        // a second connection of the same name is refused by the profile form
        final CloudConnection twin = newConnection(name, own);
        twin.profile().setId("twin-" + domain);
        // While the first connection exists, its name is reported as an error on another profile,
        // even with a different id.
        assertEquals(Status.Severity.ERROR, twin.profile().getConnectionName().validation().severity());

        // Accepting leads to the question about uncommitted changes, which is also accepted.
        assertEquals(List.of(question, "There are uncommitted changes in the working directory. Are you sure you want to continue?"),
                onDisplayAnswering(gone::remove, true));
        // Waits until the repository deletion jobs have finished before checking the disk.
        Job.getJobManager().join(JobFamilies.REPOSITORY_DELETE, null);
        assertFalse(cloned.exists() || clone.exists());
        final List<String> configured = org.eclipse.egit.ui.Activator.getDefault().getRepositoryUtil().getConfiguredRepositories();
        assertFalse(configured.contains(new File(clone, ".git").getAbsolutePath()));
        assertTrue(configured.contains(unrelated.getCanonicalPath()) && unrelated.isDirectory(), configured.toString());
        // Takes the unrelated repository out of the view again once the checks are done.
        org.eclipse.egit.ui.Activator.getDefault().getRepositoryUtil().removeDir(unrelated);
        assertFalse(tasks.isActivated());
        // Polls until the build server leaves the model.
        StandIns.waitFor(() -> !BuildsUiInternal.getModel().getServers().contains(builds), "the build server's removal");
        assertFalse(OracleCloudTools.connections().contains(gone));
        // The secure storage node path ends with the profile id.
        assertFalse(org.eclipse.equinox.security.storage.SecurePreferencesFactory.getDefault()
                .nodeExists("oracle.eclipse.tools.oepe.server.cloud/cloud.oracle.com/" + name + "-id"));
        final String xml = Files.readString(new File(CloudPlugin.state().toFile(), "oracle-cloud-connections.xml").toPath());
        assertFalse(xml.contains(name + "-id"), xml);
        // Once the first connection is gone, the same name passes validation.
        assertTrue(twin.profile().getConnectionName().validation().ok());
        // Removes the second connection again.
        twin.remove();
    }

    @Test
    void jobOfAReferencedProjectKeepsEveryParentAsDownstreamJob() throws Exception {
        final String libId = server.addProject(domain, "Lib", USER);
        final DevServiceDesc dev = devService(connection);
        // Re-reads the project list so Lib is included.
        dev.cloudProjects().fetch();
        final IPushProjectsToCloudOp op = IPushProjectsToCloudOp.TYPE.instantiate();
        op.setConnectionName(connection.name());
        op.setCloudProjectId(libId);
        op.setCloudProject(dev.project("Lib"));
        final String suffix = domain.substring(6);
        final List<IProject> projects = new ArrayList<>();
        // Three plain workspace projects: Core is the referenced one, AppA and AppB refer to it.
        for (String name : List.of("Core", "AppA", "AppB")) {
            final IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name + suffix);
            p.create(null);
            p.open(null);
            projects.add(p);
        }
        // Creates the Core job once per parent; the second call adds its parent rather than
        // replacing the first.
        for (IProject parent : projects.subList(1, 3)) {
            HudsonClient.createJob(op.getHudsonConfig(), connection.profile(), dev.getDevServiceUrl(), libId, projects.get(0), parent,
                    new NullProgressMonitor());
        }
        final String config = server.jobConfig(libId, libId + ".Core" + suffix + "-build");
        // Both parents appear comma-separated as child projects, and this job runs clean install
        // without deploy, unlike the push job.
        assertTrue(config.contains("<childProjects>" + libId + ".AppA" + suffix + "-build, " + libId + ".AppB" + suffix + "-build</childProjects>")
                && config.contains("<targets>clean install</targets>"), config);

        // pushed from the branch "dev": the job builds that branch, and a project name holding "master" stays as it is
        op.getGitConfig().setBranchName("dev");
        // A name that contains "master", to check that the branch setting doesn't rewrite it.
        final IProject data = ResourcesPlugin.getWorkspace().getRoot().getProject("masterdata" + suffix);
        data.create(null);
        data.open(null);
        // No parent is given, so the job has no downstream jobs.
        HudsonClient.createJob(op.getHudsonConfig(), connection.profile(), dev.getDevServiceUrl(), libId, data, null, new NullProgressMonitor());
        final String dataConfig = server.jobConfig(libId, libId + ".masterdata" + suffix + "-build");
        // The branch element names dev, and the pom path and triggering region use the project
        // name unchanged.
        assertTrue(dataConfig.contains("<name>dev</name>") && dataConfig.contains("<pom>masterdata" + suffix + "/pom.xml</pom>")
                && dataConfig.contains("<includedRegions>masterdata" + suffix + "/.*</includedRegions>"), dataConfig);

        // the developer cloud cannot be reached: the job is not created, and the push is told so
        final DevCloudServer down = DevCloudServer.start();
        // Stopped right after starting, which leaves a base URL nothing answers on.
        down.stop();
        op.getHudsonConfig().setHudsonUrl(down.baseUrl());
        // The unreachable server makes createJob throw a CoreException.
        assertThrows(CoreException.class, () -> HudsonClient.createJob(op.getHudsonConfig(), connection.profile(), down.baseUrl(), libId, data, null,
                new NullProgressMonitor()));
    }
}
