/*
 * Checks against a stub tenant service that a new cloud profile is validated before it becomes a
 * connection, that a connection lists its domain's services as typed descriptors that a freshly
 * started host can read back, and that bad credentials leave the list unset with a failure flag.
 * Each test starts its own stub through tas(), builds a profile with newProfile and stops the stub
 * at its end. The describe method turns a service list into one comparable string, and print uses
 * it in the new host so the outputs of both sides can be compared.
 */
package oracle.eclipse.tools.cloud.tas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.NewHostRun;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

class ServiceDiscoveryTest {

    /**
     * Identity domain shared by the stub's user, most stubbed services and every profile; services
     * filed under any other domain must not show up in a listing.
     */
    private static final String DOMAIN = "discodomain";

    @BeforeAll
    static void boot() throws Exception {
        // Starts the host once for the class, before any test reaches OracleCloudTools or
        // instantiates a profile type.
        EclipseHost.start();
    }

    private static TasServer tas() throws Exception {
        // A fresh stub on each call, so no test sees another's users or services; each test stops
        // its own.
        final TasServer tas = TasServer.start();
        tas.addUser(DOMAIN, "disco", "pw");
        tas.addService(DOMAIN, "javasvc", "JAVA", "READY", Map.of("REST", "http://127.0.0.1:9/jcs/", "ADMIN_CONSOLE", "http://127.0.0.1:9/console"), true);
        tas.addService(DOMAIN, "apex", "APEX", "READY", Map.of("APP", "http://127.0.0.1:9/apex"), true);
        tas.addService(DOMAIN, "store", "Storage", "READY", Map.of("REST", "http://127.0.0.1:9/v1/Storage-discodomain"), true);
        tas.addService(DOMAIN, "apps", "APAAS", "READY", Map.of("REST", "http://127.0.0.1:9/apaas"), true);
        tas.addService(DOMAIN, "msg", "Messaging", "READY", Map.of("REST", "http://127.0.0.1:9/msg"), true);
        tas.addService(DOMAIN, "dev", "Developer", "READY", Map.of("REST", "http://127.0.0.1:9/dev/", "APP", "http://127.0.0.1:9/dev/discodomain/"), true);
        tas.addService(DOMAIN, "backup", "DBBCS", "READY", Map.of("REST", "http://127.0.0.1:9/backup"), true);
        tas.addService(DOMAIN, "vm", "Compute", "READY", Map.of("REST", "http://127.0.0.1:9/compute"), true);
        // A terminated service and, below, a service of another domain: neither appears in the
        // listing the second test expects, so they check filtering by state and by domain.
        tas.addService(DOMAIN, "gone", "JAVA", "TERMINATED", Map.of("ADMIN_CONSOLE", "x"), true);
        tas.addService("otherdomain", "foreign", "Storage", "READY", Map.of("REST", "x"), true);
        return tas;
    }

    /**
     * The id is the name the tests later look up with OracleCloudTools.connection; only the
     * password varies between tests, always with user "disco" in DOMAIN.
     */
    private static ICloudProfile newProfile(final String id, final TasServer tas, final String password) {
        final ICloudProfile op = ICloudProfile.TYPE.instantiate();
        op.setId(id);
        op.setIdentityDomain(DOMAIN);
        op.setUser("disco");
        op.setPassword(password);
        op.setTasUrl(tas.url(DOMAIN));
        return op;
    }

    /**
     * Renders each service as "name:SimpleClassName:activated" in list order, joined by commas,
     * for example "store:StorageServiceDesc:true"; an empty list gives an empty string.
     */
    private static String describe(final List<CloudService> services) {
        final List<String> out = new ArrayList<>();
        for (CloudService s : services) {
            out.add(s.getName() + ":" + s.getClass().getSimpleName() + ":" + s.isActivated());
        }
        return String.join(",", out);
    }

    /** Prints the services that a newly started host reads for the connection (NewHostRun). */
    static void print(final String[] args) {
        // Run inside the new host with the connection name as args[0]; the listing test looks for
        // this exact "services=" line in that host's output.
        System.out.println("services=" + describe(OracleCloudTools.connection(args[0]).services().content()));
    }

    @Test
    void newProfileIsValidatedAgainstTheTenantServiceBeforeItIsAdded() throws Exception {
        final TasServer tas = tas();
        final ICloudProfile wrong = newProfile("disco-new", tas, "wrong");
        // Executing the profile checks its credentials against the stub; the wrong password yields
        // an error status carrying the stub's message.
        final Status refused = wrong.execute(new ProgressMonitor());
        assertEquals(Status.Severity.ERROR, refused.severity());
        assertTrue(refused.message().contains("Invalid user name or password"), refused.message());
        // The refused profile must leave no connection under its id.
        assertNull(OracleCloudTools.connection("disco-new"));

        final Status ok = newProfile("disco-new", tas, "pw").execute(new ProgressMonitor());
        assertTrue(ok.ok(), ok.message());
        final CloudConnection added = OracleCloudTools.connection("disco-new");
        assertEquals("pw", added.profile().getPassword().content());
        // The connection is named after the identity domain, not after the profile id "disco-new".
        assertEquals(DOMAIN, added.name());
        tas.stop();
    }

    @Test
    void servicesOfTheDomainAreListedAsTypedDescriptorsAndCachedForTheNextSession() throws Exception {
        final TasServer tas = tas();
        final CloudConnection connection = OracleCloudTools.connect();
        // The connection's profile takes the test profile's values, then is named so that a later
        // host can find it by "disco-list".
        connection.profile().copy(newProfile("disco-list", tas, "pw"));
        connection.profile().setConnectionName("disco-list");

        final String services = describe(connection.services().content());
        // Services appear in the order they were added to the stub; the activation flag varies by
        // type, e.g. JAVA, APAAS and Compute are false.
        assertEquals("javasvc:JavaServiceDesc:false,apex:DatabaseServiceDesc:true,store:StorageServiceDesc:true,"
            + "apps:ApaasServiceDesc:false,msg:MessagingServiceDesc:true,dev:DevServiceDesc:true,"
            + "backup:DatabaseBackupServiceDesc:true,vm:ComputeServiceDesc:false", services);
        // Lookup by service name yields the REST URL given to the stub.
        assertEquals("http://127.0.0.1:9/v1/Storage-discodomain", connection.services().find("store").getRestUrl());
        // The JCS admin URL comes from the JAVA service's REST entry, not from its ADMIN_CONSOLE
        // entry.
        assertEquals("http://127.0.0.1:9/jcs/", connection.getJcsSxAdminUrl());
        // Saving the profile lets the new host load the connection; the stub is stopped first, so
        // the listing that host prints cannot come from the stub and must come from what this
        // session kept.
        connection.profile().resource().save();
        tas.stop();

        assertTrue(NewHostRun.run(ServiceDiscoveryTest.class, "disco-list").contains("services=" + services));
    }

    @Test
    void unknownCredentialsFailTheListing() throws Exception {
        final TasServer tas = tas();
        final CloudConnection connection = OracleCloudTools.connect();
        connection.profile().copy(newProfile("disco-bad", tas, "bad"));
        connection.profile().setConnectionName("disco-bad");
        // With bad credentials the list stays null rather than empty, and fetchFailed tells the
        // two cases apart.
        assertNull(connection.services().content());
        assertTrue(connection.services().fetchFailed());
        tas.stop();
    }
}
