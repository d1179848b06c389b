/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuildModel: the servers and plans the IDE knows. */
package org.eclipse.mylyn.builds.core;

import java.util.List;

public interface IBuildModel
{
    List<IBuildServer> getServers();

    List<IBuildPlan> getPlans();
}
