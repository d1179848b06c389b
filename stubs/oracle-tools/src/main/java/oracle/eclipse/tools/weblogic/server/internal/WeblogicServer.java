/* Stand-in for WeblogicServer of the sibling plug-in oracle.eclipse.tools.weblogic: a local or remote WebLogic server; its settings are server attributes. */
package oracle.eclipse.tools.weblogic.server.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerPort;

public class WeblogicServer extends AbstractWeblogicServer {

    public static final String ATTR_REMOTE = "weblogic.remote";
    public static final String ATTR_JCS_INSTANCE = "weblogic.jcs-instance";
    public static final String ATTR_USERNAME = "weblogic.username";
    public static final String ATTR_PASSWORD = "weblogic.password";
    public static final String ATTR_PORT = "weblogic.port";
    public static final String ATTR_TUNNELING = "weblogic.tunneling";
    public static final String ATTR_CONTENT_URL = "weblogic.content-url";

    public static final int DEFAULT_PORT = 7001;

    public boolean isRemote() {
        return getAttribute(ATTR_REMOTE, false);
    }

    public void setRemote(final boolean remote) {
        setAttribute(ATTR_REMOTE, remote);
    }

    public boolean isJcsInstance() {
        return getAttribute(ATTR_JCS_INSTANCE, false);
    }

    public void setJcsInstance(final boolean jcs) {
        setAttribute(ATTR_JCS_INSTANCE, jcs);
    }

    public void setUsername(final String username) {
        setAttribute(ATTR_USERNAME, username);
    }

    public void setPassword(final String password) {
        setAttribute(ATTR_PASSWORD, password);
    }

    public int getPort() {
        return getAttribute(ATTR_PORT, DEFAULT_PORT);
    }

    public void setPort(final int port) {
        setAttribute(ATTR_PORT, port);
    }

    public boolean isTunneling() {
        return getAttribute(ATTR_TUNNELING, false);
    }

    public void setTunneling(final boolean tunneling) {
        setAttribute(ATTR_TUNNELING, tunneling);
    }

    public String getContentUrl() {
        return getAttribute(ATTR_CONTENT_URL, (String) null);
    }

    public void setContentUrl(final String url) {
        setAttribute(ATTR_CONTENT_URL, url);
    }

    public String getHostname() {
        return getServer().getHost();
    }

    @Override
    public ServerPort[] getServerPorts() {
        return new ServerPort[] { new ServerPort("weblogic.admin", "Administration", getPort(), "http") };
    }

    @Override
    public void modifyModules(final IModule[] add, final IModule[] remove, final IProgressMonitor monitor) throws CoreException {
        // the server's module list is kept by WTP's server working copy
    }
}
