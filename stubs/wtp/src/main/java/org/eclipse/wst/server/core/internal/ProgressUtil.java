/* Stand-in for WTP's org.eclipse.wst.server.core.internal.ProgressUtil: null-safe progress monitors. */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public final class ProgressUtil {

    private ProgressUtil() {
    }

    public static IProgressMonitor getMonitorFor( final IProgressMonitor monitor ) {
        return monitor == null ? new NullProgressMonitor() : monitor;
    }

    public static IProgressMonitor getSubMonitorFor( final IProgressMonitor monitor, final int ticks ) {
        if( monitor == null ) {
            return new NullProgressMonitor();
        }
        return SubMonitor.convert( monitor ).newChild( ticks );
    }
}
