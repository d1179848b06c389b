/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.operations.BuildJob: a background job of a builds operation. */
package org.eclipse.mylyn.builds.internal.core.operations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class BuildJob extends Job
{
    public BuildJob( String name )
    {
        super( name );
    }

    @Override
    protected final IStatus run( IProgressMonitor monitor )
    {
        return doExecute( monitor );
    }

    protected abstract IStatus doExecute( IProgressMonitor monitor );
}
