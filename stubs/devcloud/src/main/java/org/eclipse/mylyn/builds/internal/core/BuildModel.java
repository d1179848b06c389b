/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.BuildModel: the IDE's build servers and plans. */
package org.eclipse.mylyn.builds.internal.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.mylyn.builds.core.IBuildModel;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;

public class BuildModel implements IBuildModel
{
    private final List<IBuildServer> servers = new CopyOnWriteArrayList<IBuildServer>();
    private final List<IBuildPlan> plans = new CopyOnWriteArrayList<IBuildPlan>();

    public List<IBuildServer> getServers()
    {
        return servers;
    }

    public List<IBuildPlan> getPlans()
    {
        return plans;
    }

    public Collection<IBuildPlan> getPlans( IBuildServer server )
    {
        List<IBuildPlan> ret = new ArrayList<IBuildPlan>();
        for( IBuildPlan plan : plans )
        {
            if( plan.getServer() == server )
            {
                ret.add( plan );
            }
        }
        return ret;
    }
}
