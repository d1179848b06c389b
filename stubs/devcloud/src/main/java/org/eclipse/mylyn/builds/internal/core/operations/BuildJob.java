/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.operations.BuildJob: a background job of a builds operation. */
package org.eclipse.mylyn.builds.internal.core.operations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class BuildJob extends Job
{
    private IStatus status;

    public BuildJob( String name )
    {
        super( name );
    }

    /** The outcome of the last run. */
    public IStatus getStatus()
    {
        return status;
    }

    @Override
    protected final IStatus run( IProgressMonitor monitor )
    {
        status = doExecute( monitor );
        return status;
    }

    protected abstract IStatus doExecute( IProgressMonitor monitor );
}
