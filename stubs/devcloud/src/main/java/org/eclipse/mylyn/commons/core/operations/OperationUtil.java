/* Stand-in for Mylyn's org.eclipse.mylyn.commons.core.operations.OperationUtil: wraps a progress monitor as an operation monitor. */
package org.eclipse.mylyn.commons.core.operations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

public class OperationUtil
{
    public static IOperationMonitor convert( IProgressMonitor monitor, String taskName, int work )
    {
        class Wrapper extends ProgressMonitorWrapper implements IOperationMonitor
        {
            Wrapper( IProgressMonitor m )
            {
                super( m );
            }
        }
        Wrapper w = new Wrapper( monitor != null ? monitor : new NullProgressMonitor() );
        w.beginTask( taskName, work < 0 ? IProgressMonitor.UNKNOWN : work );
        return w;
    }
}
