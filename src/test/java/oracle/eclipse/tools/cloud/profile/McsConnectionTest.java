/*
 * Checks connections to the mobile cloud service, with the credentials checked against a running
 * McsServer. A profile built by newProfile is executed, first with a wrong password and then with
 * the right one. Only the accepted connection is registered, and it lists a single MCS service. A
 * connection whose profile carries refused credentials discovers no services.
 */
package oracle.eclipse.tools.cloud.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.mobile.McsServer;
import eclipse.host.EclipseHost;

/* A connection to a mobile cloud service: the sibling mobile bundle's stand-in checks the
   credentials against the mobile backend stand-in. */
class McsConnectionTest {

    /**
     * A base 36 millisecond count that keeps connection ids unique to this run.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static final String DOMAIN = "mcsdom";
    private static McsServer mcs;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        mcs = McsServer.start();
        // This user and password are the only credentials registered on mcs.
        mcs.addUser(DOMAIN, "mobuser", "Mobile1#");
    }

    /**
     * Builds an unsaved profile aimed at mcs. The id also serves as the connection name, and only
     * the password differs between callers.
     */
    private static ICloudProfile newProfile(final String id, final String password) {
        final ICloudProfile p = ICloudProfile.TYPE.instantiate();
        p.setId(id);
        p.setConnectionName(id);
        p.setIdentityDomain(DOMAIN);
        p.setUser("mobuser");
        p.setPassword(password);
        p.setMcsBaseUrl(mcs.baseUrl());
        return p;
    }

    @Test
    void newMobileConnectionIsCheckedByTheMobileBundleAndListsItsService() throws Exception {
        // The same id is used for both attempts, which works because the refused attempt registers
        // nothing.
        final String id = "mcs13-" + RUN;
        final Status refused = newProfile(id, "wrong").execute(new ProgressMonitor());
        assertEquals("Could not connect to Mobile Cloud Service.", refused.message());
        // A refused execute leaves no connection under the id.
        assertNull(OracleCloudTools.connection(id));

        final Status ok = newProfile(id, "Mobile1#").execute(new ProgressMonitor());
        assertTrue(ok.ok(), ok.message());
        final List<CloudService> services = OracleCloudTools.connection(id).services().content();
        // Exactly one service is expected, named MCS, of the mobile bundle's class.
        assertEquals(1, services.size());
        assertEquals("MCS", services.get(0).getName());
        assertEquals("oracle.eclipse.tools.cloud.mobile.MobileCloudService", services.get(0).getClass().getName());
    }

    @Test
    void discoveryWithRefusedCredentialsListsNoService() throws Exception {
        final CloudConnection connection = OracleCloudTools.connect();
        // Copies the refused profile into a new connection's profile, after which service
        // discovery yields an empty list.
        connection.profile().copy(newProfile("mcs13-bad-" + RUN, "wrong"));
        assertEquals(0, connection.services().content().size());
    }
}
