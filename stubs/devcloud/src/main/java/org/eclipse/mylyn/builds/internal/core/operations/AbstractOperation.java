/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.operations.AbstractOperation: runs its jobs and tells listeners when all are done. */
package org.eclipse.mylyn.builds.internal.core.operations;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public abstract class AbstractOperation
{
    private final List<OperationChangeListener> listeners = new CopyOnWriteArrayList<OperationChangeListener>();

    /**
     * The service argument is dropped here, and jobs are scheduled directly by schedule below,
     * while Mylyn keeps the service for its operations.
     */
    protected AbstractOperation( IOperationService service )
    {
    }

    public void addOperationChangeListener( OperationChangeListener listener )
    {
        listeners.add( listener );
    }

    public void execute()
    {
        final List<BuildJob> jobs = init();
        final MultiStatus result = new MultiStatus( "org.eclipse.mylyn.builds.core", 0, "", null );
        final AtomicInteger left = new AtomicInteger( jobs.size() );
        if( jobs.isEmpty() )
        {
            fireDone( result );
            return;
        }
        for( BuildJob job : jobs )
        {
            job.addJobChangeListener( new JobChangeAdapter()
            {
                @Override
                public void done( IJobChangeEvent event )
                {
                    synchronized( result )
                    {
                        result.add( event.getResult() );
                    }
                    if( left.decrementAndGet() == 0 )
                    {
                        fireDone( result );
                    }
                }
            } );
        }
        schedule( jobs );
    }

    private void fireDone( IStatus status )
    {
        OperationChangeEvent event = new OperationChangeEvent( this, status );
        for( OperationChangeListener l : listeners )
        {
            l.done( event );
        }
    }

    protected abstract List<BuildJob> init();

    protected void schedule( List<BuildJob> jobs )
    {
        for( BuildJob job : jobs )
        {
            job.schedule();
        }
    }
}
