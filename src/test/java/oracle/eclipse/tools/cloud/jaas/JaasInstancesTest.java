package oracle.eclipse.tools.cloud.jaas;

import static oracle.eclipse.tools.cloud.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.cloud.paas.standin.JaasServer;
import oracle.cloud.paas.standin.WlsAdminServer;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.IJaasInstanceConfig;
import oracle.eclipse.tools.cloud.NewHostRun;
import oracle.eclipse.tools.cloud.OracleCloudSshTunnel;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.JaasServiceDesc;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

/* Java service instances found through the TAS and JaaS stand-ins; their SSH tunnel goes through
   sshd (stubs/db/sshd-setup.sh, on port 22, user tunnel) to the WebLogic admin stand-in. */
class JaasInstancesTest {

    /**
     * Base-36 text of the start time in milliseconds, so the domain and profile id differ from
     * those of earlier runs.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static final String DOMAIN = "jaasdom" + RUN;
    private static final String USER = "jcsuser";
    private static final String PASSWORD = "Welcome1#";
    private static final String SSH_KEY = "/tmp/stub-sshd/id_rsa";

    private static WlsAdminServer admin;
    private static CloudConnection connection;
    private static ICloudProfile profile;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        admin = WlsAdminServer.start("wls13_domain", "weblogic", "wlsPass1");
        final JaasServer jaas = JaasServer.start();
        jaas.addInstance(DOMAIN, "wls13", USER, PASSWORD).version("16.1.1", "12.2.1.2.0")
            .admin("http://127.0.0.1:7001/console", admin.port(), "wls13_domain")
            .content("http://127.0.0.1:7003/content", null);
        // Marked Stopped, so discovery saves no configuration for it.
        jaas.addInstance(DOMAIN, "wls13stopped", USER, PASSWORD).status("Stopped");
        final TasServer tas = TasServer.start();
        tas.addService(DOMAIN, "jcs13", "JAAS", "READY",
            Map.of("REST", jaas.baseUrl(), "ADMIN_CONSOLE", jaas.baseUrl() + "console"), true);
        // The connection name and the profile id share the run suffix, and print later finds the
        // profile again by that id.
        connection = StandIns.connect(tas, DOMAIN, USER, PASSWORD, "jaas13-" + RUN);
        profile = connection.profile();
        profile.setId("jaas13-" + RUN);
    }

    /**
     * Looks an instance up by name among the connection's services; the cast holds for the JaaS
     * instances registered in boot.
     */
    private static JaasServiceDesc service(final String name) {
        return (JaasServiceDesc) connection.services().find(name);
    }

    /** Prints the instance's configuration as a newly started host loads it (NewHostRun). */
    static void print(final String[] args) {
        // Runs in a new host process given the profile id, so the printed password and passphrase
        // are the ones the earlier save left in storage.
        final ICloudProfile loaded = OracleCloudTools.connection(args[0]).profile();
        for (IJaasInstanceConfig cfg : loaded.getJaasInstances()) {
            System.out.println("jaas=" + cfg.getName().content() + "," + cfg.getPassword().content() + ","
                + cfg.getPassphrase().content() + "," + cfg.getSshPort().content());
        }
    }

    @Test
    void discoverySavesAConfigPerRunningInstanceWithSecretsInSecureStorage() throws Exception {
        final JaasServiceDesc running = service("wls13");
        final JaasServiceDesc stopped = service("wls13stopped");
        assertTrue(running.isRunning());
        assertFalse(stopped.isRunning());
        assertNull(stopped.getJaasConfig());
        // Only the running instance has a configuration in the profile.
        assertEquals(1, profile.getJaasInstances().size());

        final IJaasInstanceConfig cfg = running.getJaasConfig();
        // The same object, not an equal one: the service and the profile lookup share one
        // configuration.
        assertTrue(cfg == CloudServices.findJaasInstanceConfig(profile, "wls13"));
        assertEquals("12.2.1", cfg.getWlsVersion().content());
        assertEquals("1.8", cfg.getJavaVersion().content());
        assertEquals("127.0.0.1", cfg.getAdminHost().content());
        assertEquals(7001, cfg.getAdminPort().content());
        assertEquals(admin.port(), cfg.getSshPort().content());
        assertEquals("wls13_domain", cfg.getDomainName().content());
        assertEquals("http://127.0.0.1:7003/content", cfg.getContentUrl().content());

        // The secrets reach storage through saveJaasConfig and the profile save, and both happen
        // before the new host reads them.
        cfg.setPassword("wlsPass1");
        cfg.setPassphrase("secret phrase");
        OracleCloudTools.saveJaasConfig(cfg);
        profile.resource().save();
        assertTrue(NewHostRun.run(JaasInstancesTest.class, "jaas13-" + RUN)
            .contains("jaas=wls13,wlsPass1,secret phrase," + admin.port()));
    }

    /** A WebLogic home whose server/lib/weblogic.jar names the given version. */
    private static File wlsHome(final String version) throws Exception {
        // Only the jar's manifest matters, since it carries the version; the jar holds no entries.
        final File home = Files.createTempDirectory("wls13").toFile();
        final File lib = new File(home, "wlserver/server/lib");
        lib.mkdirs();
        final Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        new JarOutputStream(new FileOutputStream(new File(lib, "weblogic.jar")), mf).close();
        return home;
    }

    @Test
    void tunnelCarriesTheRemoteServerUntilTheConnectionIsCleanedUp() throws Exception {
        final JaasServiceDesc svc = service("wls13");
        final IJaasInstanceConfig cfg = svc.getJaasConfig();
        cfg.setSshUser("tunnel");
        cfg.setPrivateKeyLocation(SSH_KEY);
        cfg.setPassword("wlsPass1");
        cfg.setWeblogicLocation(wlsHome("12.2.1.2.0").getAbsolutePath());

        // Opens the tunnel and returns its local port. A second call for the same configuration
        // gives the same port.
        final int port = JaasServiceActivator.startSshTunnel(cfg);
        assertTrue(port > 0 && port != admin.port(), "local port " + port);
        assertEquals(port, JaasServiceActivator.startSshTunnel(cfg));

        final int before = admin.requests();
        final IServer server = JaasServiceActivator.createWeblogicServer(svc, port);
        assertNotNull(server);
        assertEquals(before + 1, admin.requests());
        assertEquals(server.getId(), cfg.getServerId().content());
        assertEquals("Java EE Applications [wls13]", server.getName());
        final WeblogicServer wls = svc.weblogicServer();
        assertEquals(port, wls.getPort());
        assertTrue(wls.isTunneling() && wls.isJcsInstance());
        assertEquals("http://127.0.0.1:7003/content", wls.getContentUrl());
        // A second call returns the server already recorded in the configuration instead of making
        // another.
        assertEquals(server.getId(), JaasServiceActivator.createWeblogicServer(svc, port).getId());

        // Cleaning up the connection closes the tunnel, so the local port refuses connections, and
        // removes the server. The removal is waited for because it need not be done when the call
        // returns.
        JaasServiceActivator.cleanUpSshTunnel(connection);
        assertNull(OracleCloudSshTunnel.Factory.getConnection(cfg));
        assertThrows(java.io.IOException.class, () -> new Socket("127.0.0.1", port).close());
        waitFor(() -> ServerCore.findServer(server.getId()) == null, "the server's removal");
    }

    @Test
    void aMissingKeyFileIsReportedInsteadOfThrown() throws Exception {
        final IJaasInstanceConfig cfg = service("wls13").getJaasConfig();
        cfg.setSshUser("keyless");
        // The key file does not exist, so the tunnel start returns -1 and leaves no tunnel
        // registered.
        cfg.setPrivateKeyLocation("/tmp/stub-sshd/missing-" + RUN);
        assertEquals(-1, JaasServiceActivator.startSshTunnel(cfg));
        assertNull(OracleCloudSshTunnel.Factory.getConnection(cfg));
        // the user is told in the workbench's error dialog
        final String told = StandIns.answerDialogs(asked -> asked.size() == 1, true).get(0);
        assertTrue(told.startsWith("Failed to connect to Java Cloud Service ") && told.contains(" with SSH tunnel  keyless@"), told);
    }
}
