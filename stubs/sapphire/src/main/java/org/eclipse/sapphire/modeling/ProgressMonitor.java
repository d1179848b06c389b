/* Stand-in for Sapphire's ProgressMonitor: a plain progress sink that records cancellation. */
package org.eclipse.sapphire.modeling;

public class ProgressMonitor
{
    private volatile boolean canceled;

    public void beginTask( final String name, final int totalWork )
    {
    }

    public void setTaskName( final String name )
    {
    }

    public void subTask( final String name )
    {
    }

    public void worked( final int work )
    {
    }

    public void done()
    {
    }

    public boolean isCanceled()
    {
        return this.canceled;
    }

    public void setCanceled( final boolean canceled )
    {
        this.canceled = canceled;
    }
}
