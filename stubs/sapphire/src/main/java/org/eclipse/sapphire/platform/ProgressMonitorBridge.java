/* Stand-in for Sapphire's ProgressMonitorBridge: adapts Sapphire's ProgressMonitor to the platform's IProgressMonitor. */
package org.eclipse.sapphire.platform;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.modeling.ProgressMonitor;

public final class ProgressMonitorBridge
{
    private ProgressMonitorBridge()
    {
    }

    public static IProgressMonitor create( final ProgressMonitor monitor )
    {
        if( monitor == null )
        {
            return new NullProgressMonitor();
        }
        return new IProgressMonitor()
        {
            public void beginTask( final String name, final int totalWork )
            {
                monitor.beginTask( name, totalWork );
            }

            public void done()
            {
                monitor.done();
            }

            public void internalWorked( final double work )
            {
            }

            public boolean isCanceled()
            {
                return monitor.isCanceled();
            }

            public void setCanceled( final boolean value )
            {
                monitor.setCanceled( value );
            }

            public void setTaskName( final String name )
            {
                monitor.setTaskName( name );
            }

            public void subTask( final String name )
            {
                monitor.subTask( name );
            }

            public void worked( final int work )
            {
                monitor.worked( work );
            }
        };
    }
}
