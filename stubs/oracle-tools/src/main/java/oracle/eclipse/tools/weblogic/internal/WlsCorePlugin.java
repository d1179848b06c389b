/* Stand-in for WlsCorePlugin of the sibling plug-in oracle.eclipse.tools.weblogic: logs to the platform log. */
package oracle.eclipse.tools.weblogic.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class WlsCorePlugin {

    public static final String PLUGIN_ID = "oracle.eclipse.tools.weblogic";

    private WlsCorePlugin() {
    }

    public static void logException(final Throwable e) {
        ILog.of(WlsCorePlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage() == null ? e.toString() : e.getMessage(), e));
    }
}
