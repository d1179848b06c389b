/* Stand-in for WebLogicServerUtil of the sibling plug-in oracle.eclipse.tools.weblogic: recognises WebLogic runtimes and makes deployment helpers. */
package oracle.eclipse.tools.weblogic;

import oracle.eclipse.tools.weblogic.server.IJ2EEDeploymentHelper;
import oracle.eclipse.tools.weblogic.server.IWeblogicServer;
import oracle.eclipse.tools.weblogic.server.internal.RemoteDeploymentHelper;

import org.eclipse.wst.server.core.IRuntime;

public final class WebLogicServerUtil {

    private WebLogicServerUtil() {
    }

    public static boolean isWebLogicRuntime(final IRuntime runtime) {
        return runtime != null && runtime.getRuntimeType() != null
            && runtime.getRuntimeType().getId().startsWith(IWeblogicServer.RUNTIME_TYPE_ID);
    }

    public static IJ2EEDeploymentHelper createPublisher(final IRuntime runtime, final String host, final String port,
                                                       final String user, final String password, final String protocol) {
        return new RemoteDeploymentHelper(host, port, user, password, protocol);
    }
}
