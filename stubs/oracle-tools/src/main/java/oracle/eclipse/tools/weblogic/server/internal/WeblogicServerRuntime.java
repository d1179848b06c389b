/* Stand-in for WeblogicServerRuntime of the sibling plug-in oracle.eclipse.tools.weblogic: a WTP runtime on a WebLogic install. */
package oracle.eclipse.tools.weblogic.server.internal;

import oracle.eclipse.tools.weblogic.WebLogicServerInstall;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

public class WeblogicServerRuntime extends RuntimeDelegate {

    public WebLogicServerInstall getWebLogicServerInstall() {
        final IPath location = getRuntime().getLocation();
        return new WebLogicServerInstall(location == null ? null : location.toFile());
    }

    @Override
    public IStatus validate() {
        final IStatus status = super.validate();
        if (!status.isOK()) {
            return status;
        }
        if (getWebLogicServerInstall().getVersion() == null) {
            return new Status(IStatus.ERROR, WlsCorePlugin.PLUGIN_ID, "No WebLogic Server installation found at " + getRuntime().getLocation());
        }
        return Status.OK_STATUS;
    }
}
