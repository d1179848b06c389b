/*
 * Carries out a push of workspace projects to the cloud in three phases. Maven build artifacts are
 * generated for Java and Java EE projects, then all chosen projects are committed through Git,
 * then Hudson build jobs are created for Java, Java EE and Node.js projects when that option is
 * set. The phases run inside one workspace operation. The first failing status stops the run and
 * is returned, and on success a dialog is shown later on the UI thread.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.util.Set;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.dev.IGitConfig;
import oracle.eclipse.tools.cloud.dev.IHudsonConfig;
import oracle.eclipse.tools.cloud.dev.IMavenConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.ProgressMonitorBridge;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.sapphire.util.MutableReference;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.common.componentcore.ComponentCore;

public class PushProjectsToCloudOpMethods
{

    public static Status execute(final IPushProjectsToCloudOp op, final ProgressMonitor monitor)
    {
        // The runnable cannot return a value, so it stores the outcome of runOps here for execute
        // to read once ws.run returns.
        final MutableReference<Status> status = new MutableReference<Status>();

        IWorkspaceRunnable wr = new IWorkspaceRunnable()
        {
            @Override
            public void run(IProgressMonitor mon) throws CoreException
            {
                // The Sapphire monitor passed to execute is used rather than the runnable's own
                // monitor; the same monitor is bridged into ws.run below.
                status.set(runOps(op, monitor));
            }
        };

        IWorkspace ws = ResourcesPlugin.getWorkspace();

        try
        {
            // The whole workspace root is the scheduling rule, and AVOID_UPDATE lets resource
            // change notifications be held back while the phases modify files.
            ws.run(wr, ws.getRoot(), IWorkspace.AVOID_UPDATE, ProgressMonitorBridge.create(monitor));
        }
        catch (CoreException e)
        {
            // When the workspace run throws, its status is converted and returned, and no success
            // dialog is scheduled.
            return StatusBridge.create(e.getStatus());
        }

        if (status.get().ok())
        {
            // The dialog must open on the UI thread, so it runs in a UIJob; the 500 ms delay
            // postpones it until after this method has returned.
            final UIJob job = new UIJob("") //$NON-NLS-1$
            {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor)
                {
                    final String msg = "Project(s) successfully synchronized with Oracle Cloud."; //$NON-NLS-1$
                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Success", msg); //$NON-NLS-1$
                    return org.eclipse.core.runtime.Status.OK_STATUS;
                }
            };
            job.schedule(500);
        }

        return status.get();
    }

    private static Status runOps(IPushProjectsToCloudOp op, ProgressMonitor mon)
    {
        // A null monitor is replaced by a fresh ProgressMonitor so the progress calls below need
        // no null checks.
        if (mon == null)
        {
            mon = new ProgressMonitor();
        }
        // Three units are planned, one per phase; each Hudson job created in the last phase
        // reports one more unit.
        mon.beginTask("Push projects to Cloud", 3);//$NON-NLS-1$
        try
        {

            Set<IProject> projectsToPush = op.getProjectsToPush().content();
            for (IProject p : projectsToPush)
            {
                IMavenConfig mavenCfg = op.getMavenBuildArtifactsGenConfig();
                // A project counts as Java EE when ComponentCore can create a component for it.
                boolean isJavaEEProject = ComponentCore.createComponent(p) != null;
                // Maven build artifacts are generated only for Java EE and Java projects
                boolean isJavaProject = false;
              try
              { 
            	  isJavaProject =  p.isNatureEnabled("org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
              }
              catch(Exception any_fault){
            	  // we just ignore this error and assume that project can not be a Java project
              }
              if (isJavaEEProject || isJavaProject)
              {                  
                Status ret = null;                
                // A failing Maven step stops the whole run at once, so neither Git nor Hudson
                // runs.
                ret = MavenConfigOpMethods2.execute(mavenCfg, p, mon);
                    if (!ret.ok())
                    {
                        return ret;
                    }
              }

            }
            mon.worked(1);

            // Cancellation is checked only between phases, never inside a phase's loop.
            if (mon.isCanceled())
            {
                return StatusBridge.create(CloudPlugin.createErrorStatus("Pushing projects to Cloud is canceled", null));
            }

            IGitConfig gitCfg = op.getGitConfig();
            // The Git commit covers every selected project, including those skipped by the Maven
            // phase.
            Status sts = GitCommitOpMethods.execute(gitCfg, projectsToPush, mon);
            if (!sts.ok())
            {
                return sts;
            }
            mon.worked(1);

            if (mon.isCanceled())
            {
                return StatusBridge.create(CloudPlugin.createErrorStatus("Pushing projects to Cloud is canceled", null));
            }

            for (IProject p : projectsToPush)
            {
            	boolean isJavaEEProject = ComponentCore.createComponent(p) != null;
              boolean isJavaProject = false;
            	try
                { 
              	  isJavaProject =  p.isNatureEnabled("org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
                }
                catch(Exception any_fault){
              	  // we just ignore this error and assume that project can not be a Java project
                }
            	
              // Node.js projects are included here although the Maven phase skipped them; projects
              // of any other kind get no build job.
              if (!isJavaEEProject && !isJavaProject&& !WtpProjectUtil.isNodeJsProject(p))
              {
                continue;
              }
              
              IHudsonConfig  hudsonCfg = op.getHudsonConfig(); 

              // The same Hudson configuration applies to every project, so the flag either creates
              // a job for each qualifying project or for none.
              Boolean needToCreateJob = hudsonCfg.getCreateHudsonBuildJob().content();
              if(needToCreateJob)
              {
              	Status ret = HudsonJobCreateOpMethods.execute(hudsonCfg,p, mon);
                if (!ret.ok())
                  {
                      return ret;
                  }
                  mon.worked(1);
              }
            }
            
        }
        finally
        {
            // done() runs on every path, including early returns on failure or cancellation.
            mon.done();
        }
        return Status.createOkStatus();
    }
}
