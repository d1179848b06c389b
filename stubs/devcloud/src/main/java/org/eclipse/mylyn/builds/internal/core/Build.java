/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.Build: one build of a plan. */
package org.eclipse.mylyn.builds.internal.core;

import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;

public class Build implements IBuild
{
    private final int number;
    private final String url;
    private IBuildPlan plan;
    private IBuildServer server;

    public Build( int number, String url )
    {
        this.number = number;
        this.url = url;
    }

    public String getLabel()
    {
        // Derived from the number, so 42 gives "#42"; Mylyn's Build holds a separately set label.
        return "#" + number;
    }

    public String getUrl()
    {
        return url;
    }

    public IBuildPlan getPlan()
    {
        return plan;
    }

    public void setPlan( IBuildPlan plan )
    {
        this.plan = plan;
    }

    public void setServer( IBuildServer server )
    {
        this.server = server;
    }
}
