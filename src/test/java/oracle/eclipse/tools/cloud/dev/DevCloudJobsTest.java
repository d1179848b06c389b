package oracle.eclipse.tools.cloud.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.tasktop.c2c.server.cloud.domain.ServiceType;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.maven.MavenRunner;
import oracle.eclipse.tools.cloud.maven.config.MavenSettingsModelFactory;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.commons.repositories.core.RepositoryLocation;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.devcloud.DevCloudServer;
import eclipse.host.EclipseHost;

/*
 * The developer cloud jobs against the DevCloudServer stand-in. There is no display here: the code that creates a build
 * server for the first time runs it through Display.syncExec, so the tests start from a builds model that already holds the
 * project's build server, as the IDE restores it from a previous session.
 */
class DevCloudJobsTest {

    static final String USER = "dev@example.com";
    static final String PASSWORD = "Dev-Secret1";

    static DevCloudServer server;
    static String domain;
    static String shopId;
    static CloudConnection connection;
    static String userHome;
    static File home;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        // the code keeps Maven settings in ~/.m2: the IDE's home is a folder of the test, whose settings use the local repository
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("devcloud-home").toFile();
        new File(home, ".m2").mkdirs();
        Files.writeString(new File(home, ".m2/settings.xml").toPath(), "<settings xmlns=\"http://maven.apache.org/SETTINGS/1.0.0\"><localRepository>"
                + new File(userHome, ".m2/repository").getAbsolutePath() + "</localRepository><servers></servers></settings>");
        System.setProperty("user.home", home.getAbsolutePath());

        server = DevCloudServer.start();
        domain = "devdom" + System.nanoTime() % 100000;
        server.addUser(domain, USER, PASSWORD, "DEVELOPER_FULL");
        shopId = server.addProject(domain, "Shop", USER);
        server.addProject(domain, "Other");
        connection = newConnection("dev-" + domain);
        restoredBuildServer(shopId);
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    /** A developer-only connection, as the profile form fills it. */
    static CloudConnection newConnection(final String name) {
        final CloudConnection c = OracleCloudTools.connect();
        final ICloudProfile p = c.profile();
        p.setId(name + "-id");
        p.setConnectionName(name);
        p.setIdentityDomain(domain);
        p.setUser(USER);
        p.setPassword(PASSWORD);
        p.setDevCloudBaseUrl(server.baseUrl());
        p.setDevCloudEcUrl(server.baseUrl());
        return c;
    }

    /** The project's Hudson server in Mylyn's builds model, as a previous session saved it. */
    static void restoredBuildServer(final String projectId) {
        final String url = server.serviceUrl(projectId, "hudson").replaceAll("/$", "");
        final Map<String, String> attributes = new HashMap<>();
        attributes.put("id", url);
        final RepositoryLocation location = new RepositoryLocation(attributes);
        location.setUrl(url);
        location.setUserName(USER);
        location.setCredentials(org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType.HTTP,
                new org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials(USER, PASSWORD, true));
        final IBuildServer s = BuildsUiInternal.createServer("org.eclipse.mylyn.hudson", location);
        s.setUrl(url);
        s.setName(projectId + " Build Server");
        BuildsUiInternal.getModel().getServers().add(s);
    }

    static DevServiceDesc devService(final CloudConnection c) {
        for (CloudService s : c.services().content()) {
            if (s instanceof DevServiceDesc) {
                return (DevServiceDesc) s;
            }
        }
        return null;
    }

    static CloudProject shop() {
        return devService(connection).project("Shop");
    }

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
        assertEquals(List.of("Shop:true", "Other:false"), listed);

        final List<String> kinds = new ArrayList<>();
        for (CloudProjectService s : shop().projectServices().content()) {
            kinds.add(s.getProjectService().getServiceType().name());
        }
        assertEquals(List.of("SCM", "TASKS", "BUILD"), kinds);
        final ScmService scm = service(shop(), ServiceType.SCM);
        assertEquals(List.of("file://" + server.repositoryDir(shopId, shopId + ".git").getAbsolutePath()),
                List.of(scm.gitRepos().content().get(0).getUrl()));

        assertEquals(List.of("DEVELOPER_FULL"), DevCloudCore.getUserDcsRoles(server.baseUrl(), connection.profile(), "developer", false));
    }

    @Test
    void validateAcceptsGoodCredentialsAndRefusesBadOnes() {
        assertTrue(DevCloudCore.validate(connection.profile(), domain).ok());
        final ICloudProfile bad = ICloudProfile.TYPE.instantiate();
        bad.copy(connection.profile());
        bad.setPassword("wrong");
        assertFalse(DevCloudCore.validate(bad, domain).ok());
    }

    @Test
    void taskServiceActivatesWithItsBuiltInQueries() {
        final TaskService tasks = service(shop(), ServiceType.TASKS);
        assertFalse(tasks.isActivated());
        tasks.setActivated(true);
        assertTrue(tasks.isActivated());
        assertEquals("CloudDev", DevCloudCore.findTaskRepository(server.serviceUrl(shopId, "tasks"), USER).getConnectorKind());

        tasks.getBuiltInQueries();
        final BuiltInQuery mine = tasks.findBuiltInQuery("Mine");
        assertFalse(mine.isActivated());
        mine.setActivated(true);
        assertTrue(mine.isActivated());
        assertEquals(1, DevCloudCore.getRepositoryQueries(tasks).size());
        mine.setActivated(false);
        assertFalse(mine.isActivated());
        assertEquals(0, DevCloudCore.getRepositoryQueries(tasks).size());
    }
}
