/*
 * Checks the rules of the cloud target, target reference, WebLogic target definition and cloud
 * server models, and the create-project operation, in a workbench started once in boot. boot
 * registers two READY JAVA services of one domain with a TasServer and connects a profile under a
 * per-run id, and the cloud target tests bind their configs to that id. Runtimes, servers and
 * projects saved here stay in the shared ServerCore and workspace registries, so every name
 * carries the RUN suffix and the reference checks compare against whatever cloud runtimes exist.
 */
package oracle.eclipse.tools.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudServer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status.Severity;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

/** The rules of the target and server configurations the runtime and server editors bind to, and the create project operation. */
class TargetConfigRulesTest {

    static final String DOMAIN = "targetrules";
    /**
     * The current epoch milliseconds written in base 36, which is eight digits for present-day
     * values; it is appended to the profile, runtime, server and project names so entries kept by
     * earlier runs don't collide with this run's.
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    /**
     * One monitor shared by all registry and adapter calls; its progress is never read.
     */
    static final NullProgressMonitor PM = new NullProgressMonitor();

    /**
     * Set by boot before any test runs; the target tests pass it to setProfileId so the config
     * resolves this run's connection.
     */
    static String profileId;

    @BeforeAll
    static void boot() throws Exception {
        // Started first because the rest of boot and every test use the workspace and server-core
        // registries.
        EclipseHost.start();
        final TasServer tas = TasServer.start();
        // The two services are alike apart from name and REST URL, so the first test can expect
        // exactly these two names as choices and tell them apart by their URL.
        tas.addService(DOMAIN, "svc-a", "JAVA", "READY", Map.of("REST", "http://127.0.0.1:9/a/"), true);
        tas.addService(DOMAIN, "svc-b", "JAVA", "READY", Map.of("REST", "http://127.0.0.1:9/b/"), true);
        profileId = "target-rules-" + RUN;
        // The connection's profile takes the per-run id that the target configs are later pointed
        // at.
        StandIns.connect(tas, DOMAIN, "admin", "pw", "Target rules " + RUN).profile().setId(profileId);
    }

    /**
     * Reaches the target model through the runtime's OracleCloudRuntime adapter. Called on new
     * working copies and on working copies of saved runtimes, so reads after save return what was
     * persisted.
     */
    static IOracleCloudTargetConfig config(final IRuntimeWorkingCopy wc) {
        return ((OracleCloudRuntime) wc.loadAdapter(OracleCloudRuntime.class, PM)).getConfig();
    }

    @Test
    void cloudTargetOffersTheJavaServicesOfItsConnectionAndRefusesABadJreAndRepeatedTargets(@TempDir final File notAJre) throws Exception {
        // A null id leaves the name to the model's default, which the config derives from the
        // chosen service.
        final IRuntimeWorkingCopy wc = OracleCloudTools.RUNTIME_TYPE.createRuntime(null, PM);
        final IOracleCloudTargetConfig cfg = config(wc);
        cfg.setProfileId(profileId);
        assertEquals(Set.of("svc-a", "svc-b"), cfg.getService().service(PossibleValuesService.class).values());
        cfg.setService("svc-a");
        assertEquals("http://127.0.0.1:9/a/", cfg.getServiceUrl().content());
        // The default name is the runtime type's name plus the domain and service in parentheses,
        // so svc-a here gives "<type name> (targetrules-svc-a)".
        assertEquals(OracleCloudTools.RUNTIME_TYPE.getName() + " (" + DOMAIN + "-svc-a)", cfg.getName().getDefaultContent());

        // An empty temporary folder has no JRE layout and must be rejected.
        cfg.setJavaLocation(notAJre.getAbsolutePath());
        assertEquals(Severity.ERROR, cfg.getJavaLocation().validation().severity());
        cfg.setJavaLocation(System.getProperty("java.home"));
        // The validation message is passed as the failure text so a refused JRE shows why.
        assertEquals(Severity.OK, cfg.getJavaLocation().validation().severity(), cfg.getJavaLocation().validation().message());
        final IRuntime saved = wc.save(true, PM);
        // A fresh working copy of the saved runtime shows that the service and the JRE location
        // were persisted.
        assertEquals("svc-a", config(saved.createWorkingCopy()).getService().content());
        assertEquals(System.getProperty("java.home"), config(saved.createWorkingCopy()).getJavaLocation().text());

        // a second target of the same service, or named like the saved one, is refused; the saved one itself passes
        final IOracleCloudTargetConfig other = config(OracleCloudTools.RUNTIME_TYPE.createRuntime(null, PM));
        other.setProfileId(profileId);
        other.setService("svc-a");
        assertEquals("A server runtime for the specified Oracle Cloud Java Service already exists.", other.getService().validation().message());
        // The saved runtime's id in upper case must still clash, so the name check ignores case.
        other.setName(saved.getId().toUpperCase());
        assertEquals("A target named \"" + saved.getId().toUpperCase() + "\" already exists.", other.getName().validation().message());
        // The saved runtime's own config must not be reported as a duplicate of itself, for the
        // service or for the name.
        final IOracleCloudTargetConfig edited = config(saved.createWorkingCopy());
        assertEquals(Severity.OK, edited.getService().validation().severity());
        assertEquals(Severity.OK, edited.getName().validation().severity());
    }

    static File webLogicHome(final File parent, final String version) throws Exception {
        final File lib = new File(parent, "wls-" + version + "/wlserver/server/lib");
        lib.mkdirs();
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        // The jar holds no entries; only the manifest version is read.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "weblogic.jar")), manifest)) {
            jar.flush();
        }
        return lib.getParentFile().getParentFile().getParentFile();
    }

    @Test
    void targetReferencesOfferTheRuntimesOfTheirKindAndWebLogicTargetsMustBe1036(@TempDir final File homes) throws Exception {
        // Uses svc-b rather than svc-a, for which the other target test saves a runtime.
        final IRuntimeWorkingCopy cloud = OracleCloudTools.RUNTIME_TYPE.createRuntime("Cloud target " + RUN, PM);
        config(cloud).setProfileId(profileId);
        config(cloud).setService("svc-b");
        cloud.save(true, PM);
        final File wls1036 = webLogicHome(homes, "10.3.6.0");
        final File wls1213 = webLogicHome(homes, "12.1.3.0");
        final List<IRuntime> wlsRuntimes = new ArrayList<>();
        for (File home : new File[] { wls1036, wls1213 }) {
            final IRuntimeWorkingCopy wls = ServerCore.findRuntimeType("com.bea.weblogic").createRuntime(home.getName() + "-" + RUN, PM);
            wls.setLocation(new Path(home.getAbsolutePath()));
            wlsRuntimes.add(wls.save(true, PM));
        }
        // The runtimes are deleted in finally so the registry keeps no runtimes pointing at
        // installs that go away with the temporary folder.
        try {
            checkTargets(wls1036, wls1213);
        }
        finally {
            // their installs go with the temporary folder
            for (IRuntime r : wlsRuntimes) {
                r.delete();
            }
        }
    }

    private void checkTargets(final File wls1036, final File wls1213) {

        final Set<String> cloudNames = new TreeSet<>();
        // Collects every saved cloud runtime, including those of other tests and earlier runs,
        // because the reference offers all of them.
        for (IRuntime r : ServerCore.getRuntimes()) {
            if (r.getRuntimeType() == OracleCloudTools.RUNTIME_TYPE) {
                cloudNames.add(r.getName());
            }
        }
        final IOracleCloudTargetRef cloudRef = IOracleCloudTargetRef.TYPE.instantiate();
        assertTrue(cloudNames.contains("Cloud target " + RUN));
        assertEquals(cloudNames, cloudRef.getName().service(PossibleValuesService.class).values());
        // A TreeSet keeps the names sorted, so its first entry is the alphabetically smallest
        // name, which the reference takes as its default.
        assertEquals(((TreeSet<String>) cloudNames).first(), cloudRef.getName().content());

        final IOracleWebLogicTargetRef wlsRef = IOracleWebLogicTargetRef.TYPE.instantiate();
        final Set<String> wlsNames = wlsRef.getName().service(PossibleValuesService.class).values();
        // Only the 10.3.6 install is offered; the 12.1.3 one is left out of the WebLogic choices.
        assertTrue(wlsNames.contains("wls-10.3.6.0-" + RUN), wlsNames.toString());
        assertFalse(wlsNames.contains("wls-12.1.3.0-" + RUN), wlsNames.toString());

        final IOracleWebLogicTargetDef def = IOracleWebLogicTargetDef.TYPE.instantiate();
        def.setLocation(wls1036.getAbsolutePath());
        assertEquals(Severity.OK, def.getLocation().validation().severity());
        assertEquals("Oracle WebLogic Server 10.3.6", def.getName().content());
        def.setLocation(wls1213.getAbsolutePath());
        // A 12.1.3 home is refused as a location even though its layout matches the 10.3.6 one.
        assertEquals("\"" + wls1213.getAbsolutePath() + "\" is not a valid Oracle WebLogic Server location.", def.getLocation().validation().message());
    }

    @Test
    void aCloudServerMayNotBeNamedLikeAnotherServer() throws Exception {
        // Any saved server of the cloud type gives the name that must be refused.
        final IServer existing = OracleCloudTools.SERVER_TYPE.createServer("Named server " + RUN, null, PM).save(true, PM);
        final IServerWorkingCopy wc = OracleCloudTools.SERVER_TYPE.createServer(null, null, PM);
        final IOracleCloudServerConfig cfg = ((OracleCloudServer) wc.loadAdapter(OracleCloudServer.class, PM)).getConfig();
        // The existing id in lower case must still clash, so the server name check ignores case.
        cfg.setName(existing.getId().toLowerCase());
        assertEquals("A server named \"" + existing.getId().toLowerCase() + "\" already exists.", cfg.getName().validation().message());
        cfg.setName("Another server " + RUN);
        assertEquals(Severity.OK, cfg.getName().validation().severity());
        // Setting the model's name writes through to the server working copy.
        assertEquals("Another server " + RUN, wc.getName());
    }

    @Test
    void createProjectMakesAnOpenProjectAndRefusesSpacesAndTakenNames() throws Exception {
        final ICreateProjectOp op = ICreateProjectOp.TYPE.instantiate();
        op.setName("with space");
        assertEquals("The project name must not contain a space.", op.getName().validation().message());
        op.setName("created-" + RUN);
        // The default location is the workspace root folder plus the project name.
        final File location = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "created-" + RUN);
        assertEquals(location, op.getLocation().content().toFile());
        // Executing creates the project; the following checks show that it is open, located where
        // the model said and present on disk.
        assertTrue(op.execute(new ProgressMonitor()).ok());

        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("created-" + RUN);
        assertTrue(project.isOpen());
        assertEquals(location, project.getLocation().toFile());
        assertTrue(Files.isDirectory(location.toPath()));
        final ICreateProjectOp again = ICreateProjectOp.TYPE.instantiate();
        // The project created above now takes the name, so the same name is refused.
        again.setName("created-" + RUN);
        assertEquals("A project with this name already exists.", again.getName().validation().message());
    }
}
