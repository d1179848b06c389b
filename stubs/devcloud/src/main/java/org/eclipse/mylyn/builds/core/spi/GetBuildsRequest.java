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
    private final Kind kind;
    private final Scope scope;

    public GetBuildsRequest( IBuildPlan plan, Kind kind, Scope scope )
    {
        this.plan = plan;
        this.kind = kind;
        this.scope = scope;
    }

    public IBuildPlan getPlan()
    {
        return plan;
    }

    public Kind getKind()
    {
        return kind;
    }

    public Scope getScope()
    {
        return scope;
    }
}
