/*
 * Stand-in for the remote deployment helper of the sibling plug-in oracle.eclipse.tools.weblogic.
 * Its management connection checks the administration server through WebLogic's REST management
 * API: GET <protocol>://<host>:<port>/management/weblogic/latest/domainRuntime with HTTP Basic
 * credentials must answer 200.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.eclipse.tools.weblogic.server.IJ2EEDeploymentHelper;
import oracle.eclipse.tools.weblogic.server.IWlsJMXHelper;

public final class RemoteDeploymentHelper implements IJ2EEDeploymentHelper, IWlsJMXHelper {

    public static final String DOMAIN_RUNTIME_PATH = "/management/weblogic/latest/domainRuntime";

    private final String host;
    private final String port;
    private final String user;
    private final String password;
    private final String protocol;

    public RemoteDeploymentHelper(final String host, final String port, final String user,
                                  final String password, final String protocol) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.protocol = protocol == null ? "http" : protocol;
    }

    private String getAdminUrl() {
        return this.protocol + "://" + this.host + ":" + this.port;
    }

    @Override
    public IWlsJMXHelper getWlsJMXHelper() {
        return this;
    }

    @Override
    public void createConnector() throws IOException {
        final HttpURLConnection con = (HttpURLConnection) new URL(getAdminUrl() + DOMAIN_RUNTIME_PATH).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Accept", "application/json");
        final String credentials = (this.user == null ? "" : this.user) + ":" + (this.password == null ? "" : this.password);
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        try {
            final int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The WebLogic administration server at " + getAdminUrl() + " refused the connection (HTTP " + code + ")");
            }
            try (InputStream in = con.getInputStream()) {
                in.readAllBytes();
            }
        } finally {
            con.disconnect();
        }
    }

    @Override
    public void disconnect() {
    }
}
