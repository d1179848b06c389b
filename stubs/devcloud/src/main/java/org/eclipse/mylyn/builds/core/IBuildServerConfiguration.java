/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuildServerConfiguration: what a server reports it has (its plans). */
package org.eclipse.mylyn.builds.core;

import java.util.List;

public interface IBuildServerConfiguration
{
    List<IBuildPlan> getPlans();
}
