package oracle.eclipse.tools.cloud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import cloud.stubs.tas.TasServer;

/** What the tests share: a connection through the TAS stand-in, the settings of Swift, and waiting for a background job. */
public final class StandIns {

    private StandIns() {
    }

    /** A new connection of a user of the domain, whose services the TAS stand-in lists, as the profile form fills it. */
    public static CloudConnection connect(final TasServer tas, final String domain, final String user, final String password, final String name) {
        tas.addUser(domain, user, password);
        final CloudConnection connection = OracleCloudTools.connect();
        final ICloudProfile profile = connection.profile();
        profile.setConnectionName(name);
        profile.setIdentityDomain(domain);
        profile.setUser(user);
        profile.setPassword(password);
        profile.setTasUrl(tas.url(domain));
        return connection;
    }

    /** The settings of Swift (stubs/storage/swift-setup.sh): swift.properties in the folder named by SWIFT_STATE, by default /var/lib/stub-swift. */
    public static Properties swift() throws IOException {
        final Properties swift = new Properties();
        try (InputStream in = new FileInputStream(System.getenv().getOrDefault("SWIFT_STATE", "/var/lib/stub-swift") + "/swift.properties")) {
            swift.load(in);
        }
        return swift;
    }

    /** Waits up to 30 seconds for the condition, which a job of the plug-in meets in the background. */
    public static void waitFor(final Callable<Boolean> condition, final String what) throws Exception {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
