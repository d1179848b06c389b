/*
 * Holds the remote-data list of build plans for one BuildService, fetched in the background every
 * 60 seconds. read returns an empty list while the service is not activated. Otherwise it resolves
 * the build server, asks DevCloudCore to refresh that server's plans, and wraps every selected
 * plan in a DcsBuildPlan. When the refresh fails, the list is a single FetchFailedNode, and only
 * the first failure of a run of failures is logged. BuildService sets or clears the server when
 * its activation changes.
 */
package oracle.eclipse.tools.cloud.dev;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.weblogic.fetch.FetchFailedNode;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.mylyn.builds.core.IBuildModel;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.internal.core.BuildModel;
import org.eclipse.mylyn.builds.internal.core.BuildServer;
import org.eclipse.mylyn.builds.ui.BuildsUi;
import org.eclipse.sapphire.util.ListFactory;

public class BuildPlans extends RemoteData<List<Object>> {

    BuildService buildSvc = null;
    IBuildServer server = null;
    /**
     * Serializes read calls, so the lazy server lookup and the lastException bookkeeping are not
     * run by two fetches at once.
     */
    Object fetchingLock = new Object();
	/**
	 * Non-null means the most recent refresh failed; it is reset to null on the next success, so
	 * logging resumes after a recovery.
	 */
	Exception lastException = null;
	
    public BuildPlans(BuildService buildSvc) {
        // The data is named by the project service's type, and the background fetcher re-reads
        // every 60 seconds.
        super(buildSvc.getProjectService().getServiceType().toString(), null, new RemoteData.BackgroundFetcher(60, TimeUnit.SECONDS));
        this.buildSvc = buildSvc;
    }

    public BuildService getBuildService() {
        return buildSvc;
    }

    public void setBuildServer(IBuildServer s) {
    	server = s;
    }
    
    @Override
    protected List<Object> read() throws Exception {
        // An inactive service yields an empty list without any contact with the server.
        if (!buildSvc.isActivated) {
            return ListFactory.empty();
        }
        
        synchronized (fetchingLock) {
            if (server == null) {
                // Used only when no server was set through setBuildServer; finds an existing
                // server or creates one.
                server = getBuildServer(buildSvc);
            }
            try {
                ListFactory<Object> factory = ListFactory.start();

                IBuildModel model = BuildsUi.getModel();  
                // These are the plans already in the builds model; a successful refresh replaces
                // them, and after a failure they are not used at all.
                Collection<IBuildPlan> plans = ((BuildModel)model).getPlans(server);
                try{
                	plans = DevCloudCore.refreshBuildPlans((BuildServer)server, new NullProgressMonitor());
                	lastException = null;
                }catch(Exception e){
                	// log only the first failure of a series
                	if (lastException == null){
                		// Severity 4 is passed, matching the IStatus error level.
                		CloudPlugin.log(4, "Error retrieving build information from Oracle Cloud", e);
                	}
                	lastException = e;
                }

                if (lastException == null){
	                for (IBuildPlan plan : plans) {
	                	// Only plans the user selected are shown; the rest are skipped.
	                	if ( plan.isSelected() ) {
	                		DcsBuildPlan dcsPlan = new DcsBuildPlan(buildSvc, plan);
	                		factory.add(dcsPlan);
	                	}
	                }
                }else{
                	// The failure node takes the place of the plans, so the view shows that the
                	// fetch failed instead of an empty list.
                	Object ex = FetchFailedNode.INSTANCE;
                	factory.add(ex);
                } 
                return factory.result();
 
            } catch (Exception e) {
                // Other errors, such as a failed cast of the model or server, are printed, and the
                // method falls through to an empty list.
                e.printStackTrace();
            }
        }

        return ListFactory.empty();
    }

    private IBuildServer getBuildServer(BuildService ps)
        throws OperationCanceledException, CoreException, IOException {

        // An existing server for this service is reused, so repeated reads do not create
        // duplicates.
        IBuildServer server = DevCloudCore.findBuildServer(ps);
        if (server == null) {
            server = DevCloudCore.createBuildServer(ps);
        }
        return server;
    }
}
