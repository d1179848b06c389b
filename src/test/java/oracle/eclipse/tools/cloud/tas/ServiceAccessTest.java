package oracle.eclipse.tools.cloud.tas;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Properties;

import oracle.cloud.paas.standin.JaasServer;
import oracle.cloud.paas.standin.JavaCloudServer;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.db.DbaasServer;
import cloud.stubs.devcloud.DevCloudServer;
import cloud.stubs.messaging.MessagingServer;
import eclipse.host.EclipseHost;

/* The service-access check against the stand-in of each kind of service, and Swift
   (stubs/storage/swift-setup.sh; its account, user and password in swift.properties) for storage. */
class ServiceAccessTest {

    /**
     * Base-36 start time; it makes the other user in the refusal test unique for each run.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static Properties swift;
    private static ICloudProfile profile;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        swift = StandIns.swift();
        profile = ICloudProfile.TYPE.instantiate();
        profile.setIdentityDomain(swift.getProperty("domain"));
        profile.setUser(swift.getProperty("user"));
        profile.setPassword(swift.getProperty("password"));
    }

    /**
     * The check's result depends only on the profile's credentials and the given type, name and
     * URLs.
     */
    private static boolean check(final String type, final String name, final Map<String, String> urls) {
        return ServiceAccessPermissionValidator.hasPermission(profile, type, name, urls);
    }

    @Test
    void eachKindOfServiceIsCheckedWithTheProfilesCredentials() throws Exception {
        final String domain = profile.getIdentityDomain().content();
        final String user = profile.getUser().content();
        final String password = profile.getPassword().content();

        final JaasServer jaas = JaasServer.start();
        // The instance is registered under the profile's own domain, user and password, so the
        // JAAS check must succeed.
        jaas.addInstance(domain, "wls13acc", user, password);
        assertTrue(check("JAAS", "jcs13", Map.of("REST", jaas.baseUrl())));

        assertTrue(check("Storage", "store13", Map.of("REST", swift.getProperty("storageUrl"))));

        // the database check asks the default port of the REST URL's host
        final DbaasServer dbaas = DbaasServer.start(80);
        try {
            dbaas.addUser(domain, user, password);
            assertTrue(check("DBAAS", "db13", Map.of("REST", dbaas.restUrl())));
        } finally {
            // Stopped in a finally block so that the fixed port is freed even when the check
            // fails.
            dbaas.stop();
        }

        final MessagingServer messaging = MessagingServer.start();
        try {
            messaging.addUser(domain, user, password);
            assertTrue(check("Messaging", "msg13", Map.of("REST", messaging.baseUrl())));
        } finally {
            messaging.stop();
        }

        final JavaCloudServer java = JavaCloudServer.start();
        java.addInstance(domain, "java13", user, password);
        assertTrue(check("JAVA", "java13", Map.of("REST", java.baseUrl())));

        final DevCloudServer dev = DevCloudServer.start();
        // The identity is "dev13-" plus the domain and carries the DEVELOPER role; the check is
        // expected to succeed only with such a role.
        dev.addUser("dev13-" + domain, user, password, "DEVELOPER");
        assertTrue(check("Developer", "dev13", Map.of("APP", dev.baseUrl() + domain + "/")));
        jaas.stop();
        java.stop();
        dev.stop();
    }

    @Test
    void refusedServicesAndDevelopersWithoutRolesAreNotAccessible() throws Exception {
        final String domain = profile.getIdentityDomain().content();
        final JaasServer jaas = JaasServer.start();
        // The only instance belongs to another user, so the profile's credentials must be refused.
        jaas.addInstance(domain, "wls13other", "someone" + RUN, "other");
        assertFalse(check("JAAS", "jcs13", Map.of("REST", jaas.baseUrl())));

        final DevCloudServer dev = DevCloudServer.start();
        // The same user without any role is expected to be refused.
        dev.addUser("dev13-" + domain, profile.getUser().content(), profile.getPassword().content());
        assertFalse(check("Developer", "dev13", Map.of("APP", dev.baseUrl() + domain + "/")));
        // With only a REST URL and no APP URL, the developer check is expected to fail as well.
        assertFalse(check("Developer", "dev13", Map.of("REST", dev.baseUrl())));
        jaas.stop();
        dev.stop();
    }
}
