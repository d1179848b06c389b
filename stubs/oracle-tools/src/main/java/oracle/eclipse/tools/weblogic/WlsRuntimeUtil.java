/* Stand-in for WlsRuntimeUtil of the sibling plug-in oracle.eclipse.tools.weblogic: creates a WTP runtime for a WebLogic install. */
package oracle.eclipse.tools.weblogic;

import java.io.File;

import oracle.eclipse.tools.util.WtpUtil;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;
import oracle.eclipse.tools.weblogic.server.IWeblogicServer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

public final class WlsRuntimeUtil {

    private WlsRuntimeUtil() {
    }

    /**
     * Creates a WebLogic runtime on the install at wlsHome (jvmLocation is not recorded: this
     * stand-in keeps no JVM per runtime), named name (or after the detected version when null);
     * saved when save.
     */
    public static IRuntime createWlsRuntime(final File wlsHome, final File jvmLocation, final String name, final boolean save) throws CoreException {
        final WebLogicServerVersion version = WebLogicServerVersion.detect(wlsHome);
        if (version == null) {
            throw new CoreException(new Status(IStatus.ERROR, WlsCorePlugin.PLUGIN_ID, "No WebLogic Server installation found at " + wlsHome));
        }
        final IRuntimeType type = ServerCore.findRuntimeType(IWeblogicServer.RUNTIME_TYPE_ID);
        if (type == null) {
            throw new CoreException(new Status(IStatus.ERROR, WlsCorePlugin.PLUGIN_ID, "Runtime type " + IWeblogicServer.RUNTIME_TYPE_ID + " is not registered"));
        }
        final IRuntimeWorkingCopy wc = type.createRuntime(null, new NullProgressMonitor());
        wc.setLocation(new Path(wlsHome.getAbsolutePath()));
        wc.setName(name != null ? name : WtpUtil.findUniqueRuntimeName(version.createDefaultRuntimeName()));
        return save ? wc.save(true, new NullProgressMonitor()) : wc;
    }
}
