/*
 * Creates Hudson build jobs on the developer cloud for a workspace project and the projects it
 * references, then starts builds. execute runs the work as a workspace operation and returns a
 * Sapphire Status. createHudsonJobForProjects finds the service base URL and connection profile
 * from the push operation that owns the Hudson config. It then walks the reference tree from the
 * bottom up, creating each job with the project that references it as parent and starting a build
 * after each one. Any failure ends the walk, is logged, and comes back as an error status instead
 * of an exception.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.util.Set;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.dev.CloudProject;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.IHudsonConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.cloud.hudson.HudsonClient;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.ProgressMonitorBridge;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.sapphire.util.MutableReference;

public class HudsonJobCreateOpMethods
{
    public static Status execute( final IHudsonConfig hudsonCfg, final IProject project, ProgressMonitor monitor ) 
    {
	    // The runnable's run method returns void, so its result is passed out through this holder
	    // and read after ws.run returns.
	    final MutableReference<Status> status = new MutableReference<Status>();
	    
	    final IWorkspaceRunnable wr = new IWorkspaceRunnable() 
	    {
	        public void run( final IProgressMonitor monitor ) throws CoreException 
	        {
	            status.set( createHudsonJobForProjects( hudsonCfg, project, monitor ) );
	        }
	    };

	    final IWorkspace ws = ResourcesPlugin.getWorkspace();
	    
	    try 
	    {
	        // The workspace root is the scheduling rule, so the whole workspace is locked;
	        // AVOID_UPDATE holds back resource change notifications until the run ends.
	        ws.run( wr, ws.getRoot(), IWorkspace.AVOID_UPDATE, ProgressMonitorBridge.create( monitor ) );
	    }
	    catch( final CoreException e ) 
	    {
	        // Only a CoreException raised by the workspace run itself reaches here; job creation
	        // errors are already turned into a Status inside the runnable.
	        return StatusBridge.create( e.getStatus() );
	    }
	    return status.get();
	}

    private static Status createHudsonJobForProjects(IHudsonConfig hudsonCfg, IProject rootProject, IProgressMonitor monitor) 
    {
        monitor.beginTask("Create Hudson build job for projects:", 100);
        IPushProjectsToCloudOp op = hudsonCfg.parent().element();
        String cloudProj = op.getCloudProjectId().content();
        try{
            String dcsBaseUrl = null;
            
            CloudProject cp = op.getCloudProject().content();
            if( cp != null )
            {
                dcsBaseUrl = cp.getDevServiceDesc().getDevServiceUrl();
            }
            else
            {
                final ICloudProfile config = DevCloudCore.findConnection(op.getConnectionName().content()).profile();
                String cloudProjName = op.getCloudProjectId().content();
                // The organisation id is the text before the first underscore of the project id,
                // so acme_shop gives acme; with no underscore, or one at index 0, the profile's
                // identity domain is used.
                String orgId = (cloudProjName.indexOf('_') > 0 ? cloudProjName.substring( 0, cloudProjName.indexOf('_') ) : config.getIdentityDomain().content());
                dcsBaseUrl =config.getDevCloudBaseUrl().content();
                // Adds a trailing slash if needed, so a base URL B and org acme give B/acme/.
                if( ! dcsBaseUrl.endsWith( "/" ) )
                    dcsBaseUrl = dcsBaseUrl + "/";
                dcsBaseUrl = dcsBaseUrl + orgId + "/";
            }
            
            final ICloudProfile devCloudTarget = DevCloudCore.findConnection(op.getConnectionName().content()).profile();
            Set<IProject> list = WtpProjectUtil.findReferencedProjects( rootProject );
            
            // Each direct reference first gets jobs for its own references, with itself as parent,
            // then its own job with the root as parent; only two levels below the root are walked.
            for (IProject project : list) 
            {
                if (project == rootProject)
                    continue;
                Set<IProject> childModules = WtpProjectUtil.findReferencedProjects( project );
                for (IProject childProj : childModules) 
                {
                    HudsonClient.createJob(hudsonCfg, devCloudTarget, dcsBaseUrl, cloudProj, childProj, project, monitor);
                    // Progress advances one unit per created job, against the 100 units declared
                    // in beginTask.
                    monitor.worked(1);
                    HudsonClient.startBuild(hudsonCfg, devCloudTarget, cloudProj, childProj, monitor);
                }
                HudsonClient.createJob(hudsonCfg, devCloudTarget, dcsBaseUrl, cloudProj, project, rootProject, monitor);
                
                monitor.worked(1);
                HudsonClient.startBuild(hudsonCfg, devCloudTarget, cloudProj, project, monitor);
            }
            // The root job has no parent and is created last. Its build is started here only when
            // the root references nothing; otherwise this method starts no build for it.
            HudsonClient.createJob(hudsonCfg, devCloudTarget, dcsBaseUrl, cloudProj, rootProject, null, monitor);
            if (list.size() == 0) 
            {
                HudsonClient.startBuild(hudsonCfg, devCloudTarget, cloudProj, rootProject, monitor);
            }
        }
        catch(Exception e)
        {
            CloudPlugin.logError("Error creating Hudson build job",e);
            return StatusBridge.create(CloudPlugin.createErrorStatus("Error creating Hudson build job. See Error Log view for more details.", e));
        }
        finally
        {
            // Runs on both success and failure, so the monitor is closed before either status is
            // returned.
            monitor.done();
        }
        return Status.createOkStatus();
    }
    
}
