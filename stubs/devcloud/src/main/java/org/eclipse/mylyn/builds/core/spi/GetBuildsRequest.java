/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.spi.GetBuildsRequest: which builds of a plan to fetch. */
package org.eclipse.mylyn.builds.core.spi;

import org.eclipse.mylyn.builds.core.IBuildPlan;

public class GetBuildsRequest
{
    public enum Kind
    {
        ALL
    }

    public enum Scope
    {
        HISTORY
    }

    private final IBuildPlan plan;

    public GetBuildsRequest( IBuildPlan plan, Kind kind, Scope scope )
    {
        this.plan = plan;
    }

    public IBuildPlan getPlan()
    {
        return plan;
    }
}
