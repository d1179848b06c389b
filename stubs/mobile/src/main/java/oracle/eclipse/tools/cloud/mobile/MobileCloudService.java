/*
 * Stand-in for MobileCloudService of the sibling plug-in oracle.eclipse.tools.cloud.mobile: the
 * mobile cloud service of a connection, a CloudService that checks the connection's credentials
 * against the service's mobile backend (GET {base URL}/internal-tools/1.0/envs with Basic
 * credentials and the identity domain in X-ID-TENANT-NAME must answer 200).
 */
package oracle.eclipse.tools.cloud.mobile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;

public class MobileCloudService extends CloudService {

    private static final String ENVIRONMENTS_PATH = "/internal-tools/1.0/envs";

    private final String baseUrl;
    private final String identityDomain;
    private final String user;
    private final String password;

    /** connection: the CloudConnection, or null while a new profile is validated. */
    @SuppressWarnings("unchecked")
    public MobileCloudService(final Object connection, final String name, final Map urls, final String baseUrl,
                              final String identityDomain, final String user, final String password) {
        super((CloudConnection) connection, name, urls);
        this.baseUrl = baseUrl;
        this.identityDomain = identityDomain;
        this.user = user;
        this.password = password;
    }

    @Override
    public String getTypeLabel() {
        return "Mobile Cloud Service";
    }

    @Override
    public boolean validate() {
        if (this.baseUrl == null) {
            return false;
        }
        try {
            final String base = this.baseUrl.endsWith("/") ? this.baseUrl.substring(0, this.baseUrl.length() - 1) : this.baseUrl;
            final HttpURLConnection con = (HttpURLConnection) new URL(base + ENVIRONMENTS_PATH).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            final String credentials = this.user + ":" + this.password;
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            con.setRequestProperty("X-ID-TENANT-NAME", this.identityDomain);
            con.setRequestProperty("Accept", "application/json");
            try {
                return con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                con.disconnect();
            }
        } catch (final Exception e) {
            return false;
        }
    }
}
