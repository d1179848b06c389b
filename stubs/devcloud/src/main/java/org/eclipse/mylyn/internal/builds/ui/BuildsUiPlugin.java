/* Stand-in for Mylyn Builds' org.eclipse.mylyn.internal.builds.ui.BuildsUiPlugin: drops the plans of removed build servers. */
package org.eclipse.mylyn.internal.builds.ui;

import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.internal.core.BuildModel;

public class BuildsUiPlugin
{
    private static final BuildsUiPlugin DEFAULT = new BuildsUiPlugin();

    public static BuildsUiPlugin getDefault()
    {
        return DEFAULT;
    }

    /** Drops plans of removed servers. */
    public void refreshBuilds()
    {
        BuildModel model = BuildsUiInternal.getModel();
        for( IBuildPlan plan : model.getPlans() )
        {
            if( !model.getServers().contains( plan.getServer() ) )
            {
                model.getPlans().remove( plan );
            }
        }
    }
}
