/*
 * Stand-in for RuntimeBridgeUtil of the sibling plug-in oracle.eclipse.tools.common: maps a facet
 * runtime to the WTP server runtime it was bridged from (the facet runtime carries the server
 * runtime's id as its name).
 */
package oracle.eclipse.tools.common.wtp.core;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class RuntimeBridgeUtil {

    private RuntimeBridgeUtil() {
    }

    /** The server runtime behind a facet runtime, or null when it has none. */
    public static IRuntime bridge(final org.eclipse.wst.common.project.facet.core.runtime.IRuntime facetRuntime) {
        return facetRuntime == null ? null : ServerCore.findRuntime(facetRuntime.getName());
    }
}
