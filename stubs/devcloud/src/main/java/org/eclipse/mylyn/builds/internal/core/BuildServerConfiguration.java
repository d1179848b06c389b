/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.BuildServerConfiguration: the plans a server reported. */
package org.eclipse.mylyn.builds.internal.core;

import java.util.List;

import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServerConfiguration;

public class BuildServerConfiguration implements IBuildServerConfiguration
{
    private final List<IBuildPlan> plans;

    public BuildServerConfiguration( List<IBuildPlan> plans )
    {
        this.plans = plans;
    }

    public List<IBuildPlan> getPlans()
    {
        return plans;
    }
}
