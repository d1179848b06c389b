package oracle.eclipse.tools.cloud.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import oracle.eclipse.tools.cloud.DataCenter;
import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.junit.jupiter.api.Test;

import cloud.stubs.tas.CloudSiteServer;
import eclipse.host.EclipseHost;

/**
 * Runs in a JVM of its own (see plugin/pom.xml) whose settings resolve the cloud's site to this
 * machine and trust the site stand-in's key.
 */
class DataCentersTest {

    @Test
    void dataCentresOfTheCurrentPortalVersionAreListedWithThePublicCloud() throws Exception {
        EclipseHost.start();
        // Of these two centres, only us2 (Portal 14.1) is expected back; em2 (Portal 13.2) must be
        // left out.
        final String xml = "<DataCenters>"
            + "<DataCenter><ShortName>us2</ShortName><LongName>US Commercial 2</LongName><Services><Portal version=\"14.1\"/></Services></DataCenter>"
            + "<DataCenter><ShortName>em2</ShortName><LongName>EMEA Commercial 2</LongName><Services><Portal version=\"13.2\"/></Services></DataCenter>"
            + "</DataCenters>";
        final CloudSiteServer site = CloudSiteServer.start(443, System.getProperty("javax.net.ssl.trustStore"), "changeit", xml);
        try {
            final Set<DataCenter> centres = OracleCloudTools.getDataCenters().content();
            assertEquals(Set.of(new DataCenter("us2", "US Commercial 2"), new DataCenter("opc", "Public Cloud Services")), centres);
        } finally {
            site.stop();
        }
    }
}
