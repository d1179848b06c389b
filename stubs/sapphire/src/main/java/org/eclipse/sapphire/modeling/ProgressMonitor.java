/* Stand-in for Sapphire's ProgressMonitor: a plain progress sink that records the task, work done and cancellation. */
package org.eclipse.sapphire.modeling;

public class ProgressMonitor
{
    private String taskName;
    private int totalWork;
    private int worked;
    private volatile boolean canceled;

    public void beginTask( final String name, final int totalWork )
    {
        this.taskName = name;
        this.totalWork = totalWork;
    }

    public void setTaskName( final String name )
    {
        this.taskName = name;
    }

    public String getTaskName()
    {
        return this.taskName;
    }

    public void subTask( final String name )
    {
    }

    public void worked( final int work )
    {
        this.worked += work;
    }

    public int getWorked()
    {
        return this.worked;
    }

    public int getTotalWork()
    {
        return this.totalWork;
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
