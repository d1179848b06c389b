/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.Build: one build of a plan. */
package org.eclipse.mylyn.builds.internal.core;

import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;

public class Build implements IBuild
{
    private final int number;
    private final String url;
    private final long timestamp;
    private final long duration;
    private final String result;
    private IBuildPlan plan;
    private IBuildServer server;

    public Build( int number, String url, long timestamp, long duration, String result )
    {
        this.number = number;
        this.url = url;
        this.timestamp = timestamp;
        this.duration = duration;
        this.result = result;
    }

    public int getBuildNumber()
    {
        return number;
    }

    public String getLabel()
    {
        return "#" + number;
    }

    public String getUrl()
    {
        return url;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getResult()
    {
        return result;
    }

    public IBuildPlan getPlan()
    {
        return plan;
    }

    public void setPlan( IBuildPlan plan )
    {
        this.plan = plan;
    }

    public IBuildServer getServer()
    {
        return server;
    }

    public void setServer( IBuildServer server )
    {
        this.server = server;
    }
}
