/* Stand-in for Mylyn Builds' org.eclipse.mylyn.internal.builds.ui.BuildsUiPlugin: refreshes the plans of every build server. */
package org.eclipse.mylyn.internal.builds.ui;

import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.internal.core.BuildModel;
import org.eclipse.mylyn.builds.internal.core.BuildServer;
import org.eclipse.mylyn.commons.core.operations.OperationUtil;

public class BuildsUiPlugin
{
    private static final BuildsUiPlugin DEFAULT = new BuildsUiPlugin();

    public static BuildsUiPlugin getDefault()
    {
        return DEFAULT;
    }

    /** Drops plans of removed servers and re-reads the plans of the others. */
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
        for( IBuildServer server : model.getServers() )
        {
            try
            {
                ( (BuildServer) server ).getBehaviour().refreshConfiguration( OperationUtil.convert( null, "Refresh", -1 ) );
            }
            catch( Exception e )
            {
                // the server is not reachable now; its plans stay as they are
            }
        }
    }
}
