/*
 * Checks two things about saved cloud connections. First, a connection that OracleCloudTools
 * creates and then updates is written to oracle-cloud-connections.xml in the plugin state folder,
 * without its password. Second, a newly started host reads it back in full: NewHostRun runs this
 * class's print in that host, and the test matches print's output. The second test covers the
 * values the profile form derives from a Developer Cloud URL, and its checks on URL schemes and
 * the required user.
 */
package oracle.eclipse.tools.cloud.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.NewHostRun;
import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.sapphire.modeling.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eclipse.host.EclipseHost;

class ConnectionsTest {

    @BeforeAll
    static void boot() throws Exception {
        // Starts the host that the connection registry and the model types run in.
        EclipseHost.start();
    }

    /** Prints the connection this test saved, as a newly started host reads it back (NewHostRun). */
    static void print(final String[] args) {
        // Runs in the new host, so everything printed comes from saved state. It looks up the
        // connection by the id "persisted", and each get(0) relies on the saved profile holding
        // one instance of each kind.
        final CloudConnection c = OracleCloudTools.connection("persisted");
        final ICloudProfile p = c.profile();
        // Joins the fields with "|" in a fixed order, which the saved-connection test matches as
        // one substring.
        System.out.println(p.getId().content() + "|" + c.name() + "|" + p.getUser().content() + "|" + p.getPassword().content()
            + "|" + p.getJaasInstances().get(0).getName().content() + "|" + p.getDbaasInstances().get(0).getName().content()
            + "|" + p.getStorageInstances().get(0).getName().content());
    }

    @Test
    void connectionsAreSavedWithTheirPasswordInSecureStorageAndComeBackAfterARestart() throws Exception {
        // connect creates a new connection whose profile is edited in place below.
        final CloudConnection connection = OracleCloudTools.connect();
        final ICloudProfile profile = connection.profile();
        profile.setId("persisted");
        profile.setIdentityDomain("persistdomain");
        profile.setUser("first");
        profile.getJaasInstances().insert().setName("jaas1");
        profile.getDbaasInstances().insert().setName("dbaas1");
        profile.getStorageInstances().insert().setName("storage1");

        // The edits go to a separate copy of the profile, and update then applies them to the
        // connection.
        final ICloudProfile edited = ICloudProfile.TYPE.instantiate();
        edited.copy(profile);
        edited.setConnectionName("Persisted connection");
        edited.setUser("second");
        edited.setPassword("s3cret-pw");
        connection.update(edited);

        // After update, the connection registered under the id "persisted" is still the same
        // object.
        assertSame(connection, OracleCloudTools.connection("persisted"));
        // The connection's original profile object now reads the user set on the copy.
        assertEquals("second", profile.getUser().content());
        final String xml = new String(Files.readAllBytes(new File(CloudPlugin.state().toFile(), "oracle-cloud-connections.xml").toPath()));
        assertTrue(xml.contains("Persisted connection"), xml);
        // The connection name is saved in the XML but the password is not; the restarted host
        // still prints it, so it is kept somewhere else.
        assertFalse(xml.contains("s3cret-pw"), xml);

        // The output of the new host is expected to hold the id, name, updated user, password and
        // the three instance names, all read back after a restart.
        final String restarted = NewHostRun.run(ConnectionsTest.class);
        assertTrue(restarted.contains("persisted|Persisted connection|second|s3cret-pw|jaas1|dbaas1|storage1"), restarted);
    }

    @Test
    void profileFormDefaultsAndRequiredFields() {
        final ICloudProfile profile = ICloudProfile.TYPE.instantiate();
        profile.setDevCloudEcUrl("https://developer.example.com/mydomain/projects");
        assertEquals("mydomain", profile.getIdentityDomain().content());
        assertEquals("mydomain", profile.getConnectionName().content());
        assertEquals("https://developer.example.com", profile.getDevCloudBaseUrl().content());
        assertEquals(ConnectionType.OPC, profile.getConnectionType().content());
        assertEquals(Status.Severity.OK, profile.getDevCloudEcUrl().validation().severity());
        profile.setDevCloudEcUrl("developer.example.com/mydomain/projects");
        assertEquals("Please provide HTTP or HTTPS protocol in URL.", profile.getDevCloudEcUrl().validation().message());
        assertEquals(Status.Severity.ERROR, profile.getDevCloudEcUrl().validation().severity());
        // The mobile base URL is also an error when it has no scheme.
        profile.setMcsBaseUrl("mobile.example.com");
        assertEquals(Status.Severity.ERROR, profile.getMcsBaseUrl().validation().severity());

        // The user is required: it is an error until a value is set.
        assertEquals(Status.Severity.ERROR, profile.getUser().validation().severity());
        profile.setUser("someone");
        assertEquals(Status.Severity.OK, profile.getUser().validation().severity());
    }
}
