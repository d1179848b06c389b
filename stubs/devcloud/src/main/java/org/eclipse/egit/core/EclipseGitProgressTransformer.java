/* Stand-in for EGit's org.eclipse.egit.core.EclipseGitProgressTransformer: JGit progress reported to an Eclipse progress monitor. */
package org.eclipse.egit.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.ProgressMonitor;

public class EclipseGitProgressTransformer implements ProgressMonitor
{
    private final IProgressMonitor root;

    public EclipseGitProgressTransformer( IProgressMonitor monitor )
    {
        this.root = monitor;
    }

    public void start( int totalTasks )
    {
    }

    public void beginTask( String title, int totalWork )
    {
        root.subTask( title );
    }

    public void update( int completed )
    {
        // Only the work count reaches the monitor here; EGit's transformer also rewrites the
        // subtask text with the progress reached, which this stub never does after the title.
        root.worked( completed );
    }

    public void endTask()
    {
    }

    public boolean isCancelled()
    {
        return root.isCanceled();
    }
}
