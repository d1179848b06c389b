/*
 * Publishes Java EE modules from the workbench to a cloud service instance and reports the
 * instance's state to the server framework. publishModule exports each root module to an archive
 * in a staging folder, checks the project for error and whitelist markers, optionally runs a
 * whitelist scan, then deploys, redeploys or undeploys the archive through a deployer taken from
 * the server runtime adapter. The deployer field is filled at the start of each module publish and
 * cleared when it ends, so the private deploy helpers only work inside that call. A monitor object
 * is created when the behaviour initializes or connects, and stopped on dispose. Start and stop
 * are refused, and restart is allowed only while the server is started.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.ServerBusyException;
import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;
import oracle.eclipse.tools.weblogic.WebLogicServerUtil;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerRuntime;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.resources.MarkerManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jst.j2ee.application.internal.operations.EARComponentExportDataModelProvider;
import org.eclipse.jst.j2ee.application.internal.operations.J2EEArtifactExportDataModelProvider;
import org.eclipse.jst.j2ee.internal.archive.operations.JavaEEComponentExportOperation;
import org.eclipse.jst.j2ee.internal.ejb.project.operations.EJBComponentExportDataModelProvider;
import org.eclipse.jst.j2ee.internal.web.archive.operations.WebComponentExportDataModelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.DeletedModule;
import org.eclipse.wst.server.core.internal.ProgressUtil;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

public class OracleCloudServerBehaviour extends ServerBehaviourDelegate {

    /**
     * Name of the staging subfolder created under this behaviour's temp directory; exported
     * archives are written there.
     */
    private static final String CLOUD_STAGE = "cloudStage";

    /**
     * Assigned from the runtime adapter by restart and publishModule; publishModule sets it back
     * to null in its finally block, so deployArchive, redeployArchive and undeployModule rely on
     * being called during publishModule.
     */
    private INuviaqDeployer deployer = null;
    
    /**
     * Created by startServerMonitor and stopped and cleared by dispose; restart wakes its ping
     * thread only while it is non-null.
     */
    private OracleCloudServerMonitor serverMonitor = null;

    /**
     * Restarts the cloud service instance and wakes up the monitor's ping thread.
     */
    public void restart(String launchMode) throws CoreException {
        IRuntime rt = getServer().getRuntime();
        OracleCloudRuntime crt = (OracleCloudRuntime) rt.loadAdapter(OracleCloudRuntime.class, new NullProgressMonitor());

        try
        {
            deployer = crt.getNuviaqDeployer();
            // The restart goes through the same deployer object that publishing uses, fetched
            // fresh from the runtime adapter.
            deployer.restartServiceInstance();
            
            if ( serverMonitor != null )
            {
                serverMonitor.wakeupPingThread();
            }
        }
        catch (CoreException e)
        {
            // A CoreException keeps its own status and is passed on unchanged; only
            // ServiceException needs wrapping below.
            throw e;
        }
        catch (ServiceException e)
        {
            // Turns the service failure into an error status that keeps the original message and
            // cause.
            throw new CoreException( CloudPlugin.createErrorStatus( e.getMessage(), e ) );
        }
    }

    /**
     * @see ServerBehaviourDelegate#stop(boolean)
     */
    public void stop(boolean force) {
        // Empty
    }
    
    @Override
    protected void initialize(IProgressMonitor monitor)
    {
    	// The base initialization runs first, and only then is the monitor created, so the monitor
    	// sees an initialized server.
    	super.initialize(monitor);
    	
    	startServerMonitor( monitor );
    }
    
	@Override
	public IStatus publish(int kind, IProgressMonitor monitor) 
	{       
	    // Returning here skips super.publish, so no publishServer or publishModule call happens
	    // and all publish states stay as they were.
	    if ( getServer().getServerState() != IServer.STATE_STARTED )
	    {
	        return CloudPlugin.createWarningStatus( "Server is not started", null );
	    }

	    // Clears a status left by an earlier failed or in-progress publish before the framework
	    // drives publishServer and publishModule.
	    setServerStatus(null);
	    
	    IStatus ret = super.publish(kind, monitor);
	    
	    return ret;	    
	}

    /**
     * Reports an error status as a start operation is not supported for an Oracle cloud service instance.
     */
    public IStatus canStart(String launchMode) {
        return CloudPlugin.createErrorStatus( "Start is not supported", null );
    }

    /*
     * Restart is only allowed once the server is started.
     */
    public IStatus canRestart(String mode) {
        // Any state other than STATE_STARTED, including STATE_STARTING, gets the error status.
        if (getServer().getServerState() == IServer.STATE_STARTED) {
            return Status.OK_STATUS;
        }
        return CloudPlugin.createErrorStatus( "Restart is not supported", null );
    }

    /**
     * Reports an error status as a stop operation is not supported for an Oracle cloud service instance.
     */
    public IStatus canStop() {
        return CloudPlugin.createErrorStatus( "Stop operation is not supported", null );
    }

    public String getStageAreaPath() {
        // getTempDirectory is the per-server temp location provided by ServerBehaviourDelegate.
        File tempDir = getTempDirectory().toFile();
        File stageDir = new File(tempDir, CLOUD_STAGE);
        FileUtil.mkdirsWithStatus(stageDir).required();
        // The result is an absolute path such as <temp>/cloudStage; exportModuleToArchive appends
        // a separator, the module name and the archive extension.
        return stageDir.getAbsolutePath();
    }

    protected void setServerStarted() {
        setServerState(IServer.STATE_STARTED);
    }

    public void connectToCloudServer(ILaunch launch, String launchMode, IProgressMonitor monitor) throws CoreException {
        startServerMonitor(monitor);
    }

    private void startServerMonitor(IProgressMonitor monitor)
    {
        try 
        {    
            // Clear the server status whenever the monitor starts or restarts.

            Server server = (Server)getServer();
            server.setServerStatus( null );
            
            // The new monitor replaces whatever the field held before; restart and dispose act on
            // this reference.
            serverMonitor = new OracleCloudServerMonitor(getServer(), this);
            
        } 
        catch (Exception e)
        {
            // Failures are logged rather than thrown, so initialize and connectToCloudServer carry
            // on without a monitor.
            CloudPlugin.logError("Error starting Oracle Cloud Monitor", e);
        }
    }
    
	@Override
	public void dispose() 
	{	   
	    if ( serverMonitor != null )
	    {
	        // The monitor is stopped and dropped before the base dispose runs, and the null check
	        // makes a second dispose harmless.
	        serverMonitor.stop();
	        serverMonitor = null;
	    }
	    
		super.dispose();
	}
	
	public void waitForServerStart()
	{
	    try 
	    {
	        // A fixed three-second pause; an interrupt ends it early and is not passed on to the
	        // caller.
	        Thread.sleep(3000);
	    }
	    catch (InterruptedException e) {
	    }
	}	
	
	@Override
    protected void publishServer(int kind, IProgressMonitor m) throws CoreException 
	{
		// No server-level publishing work is done; getMonitorFor supplies a usable monitor even
		// when the argument is null, so done() can be called.
		m = ProgressUtil.getMonitorFor(m);
		m.done();
	}
	
	  @Override
	  protected void publishModule(int kind, int deltaKind, IModule[] module, IProgressMonitor monitor) throws CoreException
	  {
	    try
	    {
	      // A path longer than one names a child module, which travels inside its parent's
	      // archive; it is only marked as published when the server publish state is already NONE,
	      // and otherwise left untouched.
	      if ( module.length > 1 )
	      {
	        if ( ((Server)getServer()).getServerPublishState() == IServer.PUBLISH_STATE_NONE )
	        {
	          setModulePublishState(module, IServer.PUBLISH_STATE_NONE);
	        }
	        
	        return;
	      }
	      
	      CloudPlugin.logInfo("Start publishing module " + module[0].getName());
	      
	      IModule rootModule = module[0];
	      IServer server = getServer();
	      // Checked before the status changes: if any nested child is not in PUBLISH_STATE_NONE,
	      // the root is redeployed below even when its own delta is not CHANGED.
	      boolean isChildModuleChanged = isChildModuleChange(server, new IModule[] {rootModule}, monitor);
	      ((Server)getServer()).setServerStatus(new Status(IStatus.INFO, "oracle.eclipse.tools.cloud", Resources.publishing));
	      monitor.setTaskName( "Publishing module " + module[0].getName() );       
	      
	      OracleCloudServer cloudServer = (OracleCloudServer) getServer().loadAdapter(OracleCloudServer.class, monitor);
	      
	      IRuntime rt = getServer().getRuntime();
	      OracleCloudRuntime crt = (OracleCloudRuntime) rt.loadAdapter(OracleCloudRuntime.class, monitor);   
	      
	      deployer = crt.getNuviaqDeployer();
	      IStatus ret = Status.OK_STATUS;
	      
	      // This return still runs the finally block, so the deployer is cleared, but neither the
	      // module nor the server publish state is updated.
	      if ( rootModule instanceof DeletedModule )
	      {
	        // Deleted modules are skipped.
	        return;
	      }
	      
	      // A newly added module is validated, exported, scanned and then deployed for the first
	      // time.
	      if ( deltaKind == ADDED )
	      {
	        ret = checkModules(cloudServer, module);
	        if ( !ret.isOK() ) throw new CoreException( ret ); 
	        String archiveFile = exportModuleToArchive(rootModule, getStageAreaPath(), monitor);
	        
	        // A null archive means the module type is not web, EAR or EJB; ret then stays OK and
	        // the module is marked published with nothing deployed.
	        if ( archiveFile != null )
	        {
	          runWhiteListScan(module[0], archiveFile, monitor);     
	          ret = deployArchive(module[0].getName(), archiveFile, monitor);
	        }          
	      }
	      else if ( deltaKind == REMOVED )
	      {
	        // Removal needs no archive; the deployer undeploys by the root module name.
	        ret = undeployModule( module, monitor );
	      }
	      else if ( ( kind == IServer.PUBLISH_CLEAN ) || ( deltaKind == CHANGED ) || isChildModuleChanged )
	      {
	        ret = checkModules(cloudServer, module);
	        if ( !ret.isOK() ) throw new CoreException( ret ); 
	        // The export reports on a 500-tick sub-monitor of the publish monitor.
	        String archiveFile = exportModuleToArchive(rootModule, getStageAreaPath(), ProgressUtil.getSubMonitorFor(monitor, 500));
	        runWhiteListScan(module[0], archiveFile, monitor);
	        ret = redeployArchive(module[0].getName(), archiveFile, monitor);
	      }
	      
	      monitor.done();   
	      
	      // This is an identity check against Status.OK_STATUS: a separate status object, even one
	      // with OK severity, takes the failure path and is thrown.
	      if ( ret != Status.OK_STATUS )
	      {
	        String msg = "Module publish failed on " + module[0].getName();                          
	        Exception ex = (Exception) ret.getException();              

	        // A busy server only changes the logged message; the thrown exception still carries
	        // the deployer's status.
	        if( ex instanceof ServerBusyException )
	        {
	          msg="Oracle server instance is busy.";
	        }                     

	        CloudPlugin.logError( msg, ex );
	        throw new CoreException(  ret );    
	      }

	      // Reached only on success; both the module and the server return to PUBLISH_STATE_NONE
	      // and the publishing status is cleared.
	      setModulePublishState(module, IServer.PUBLISH_STATE_NONE);
	      setServerPublishState(IServer.PUBLISH_STATE_NONE);        
	      setServerStatus(null);
	      CloudPlugin.logInfo("Module publish finished successfully for " + module[0].getName());
	    }
	    catch( AuthenticationException e )
	    {
	      ((Server)getServer()).setServerStatus( e.getStatus() );
	      // For an authentication failure the server shows its status and the server publish state
	      // becomes unknown, but the exception is not rethrown and the module state stays as it
	      // was.
	      setServerPublishState(IServer.PUBLISH_STATE_UNKNOWN);
	    }
	    catch( CoreException ce )
	    {
	      ((Server)getServer()).setServerStatus( ce.getStatus() );
	      // Marking both states unknown leaves the module to be published again, and rethrowing
	      // lets the framework report the failure.
	      setModulePublishState(module, IServer.PUBLISH_STATE_UNKNOWN);
	      setServerPublishState(IServer.PUBLISH_STATE_UNKNOWN); 
	      throw ce;
	    }
	    finally
	    {
	      // Runs on every exit, including the early returns for child and deleted modules.
	      deployer = null;
	    }
	  }
	
	
    /**
     * Run validations on the modules after they have been built, right before deployment. It looks for error markers
     * in the project and will return an error accordingly. Validations are not performed when "ignoreBuildError" is
     * set in the runtime's config.
     */
    IStatus checkModules( OracleCloudServer cloudServer, IModule[] modules )
    {
        OracleCloudRuntime crt = cloudServer.getServer().getRuntime().getAdapter(OracleCloudRuntime.class);

        for (IModule module : modules)
        {
            // check that the server supports the module
            IStatus sts = cloudServer.canSupportModule(module);
            // The first module the server cannot support ends the check with that status.
            if (!sts.isOK())
                return sts;
            
            // When this flag is true, marker checks are skipped for every module, but the support
            // check above still runs.
            Boolean ignoreBuildErrors = crt.getConfig().isIgnoreBuildError().content().booleanValue();
            
            if( ignoreBuildErrors )
            {
                continue;
            }
            
            try
            {
                IMarker[] markers = null;
                // A null type matches markers of every type, including subtypes, anywhere in the
                // project tree.
                markers = module.getProject().findMarkers(null, true, IResource.DEPTH_INFINITE);

                List<IMarker> errorMarkers = new ArrayList<IMarker>(3);

                if (markers != null && markers.length > 0)
                {                   
                    // Collect up to three error markers.
                    for (IMarker marker : markers)
                    {
                        // Markers with no severity attribute count as info, so they are never
                        // treated as errors.
                        int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);

                        if (severity == IMarker.SEVERITY_ERROR)
                        {                              
                            // At most three errors are kept, in array order; with five error
                            // markers only the first three end up in the message.
                            if ( errorMarkers.size() >= 3 ) break;
                            
                            errorMarkers.add( marker );
                        }
                    }
                    
                    // If there are errors in the error list, show them and exit.
                    if ( errorMarkers.size() != 0 )
                    {                       
                        // Marker messages are appended back to back, each followed by " at
                        // <resource name>" when the resource has a name; the combined text becomes
                        // the message of the exception attached to the error status.
                        StringBuffer buffer = new StringBuffer();
                        for (IMarker errorMarker : errorMarkers) {
                            buffer.append(errorMarker.getAttribute(IMarker.MESSAGE, ""));
                            
                            String resName = errorMarker.getResource().getName();
                            if ( resName != null && resName.length() > 0)
                            {
                                buffer.append(" at " + resName);
                            }                            
                        }
                        
                        String msg = String.format( "Error(s) found in module '%s'. Publish was cancelled. See \"Problems\" view for details.", module.getName() );                            

                        return CloudPlugin.createErrorStatus(msg, new Exception( buffer.toString() ));
                    }
                }
            }
            catch (CoreException e) 
            {
            }
        }

        // Reached when every module is supported and none has error markers, or when marker checks
        // are switched off.
        return Status.OK_STATUS;
    }

	
	private boolean isChildModuleChange(IServer server, IModule[] parentPath, IProgressMonitor monitor)
	{	
	    // A null result means no children, so nothing has changed.
	    IModule[] cms = server.getChildModules(parentPath, monitor);	    
	    if( cms == null)
	        return false; 
		
		for( IModule cm : cms)
		{					
			// The child path is the parent path plus this child; for a parent path [ear] and child
			// web it becomes [ear, web].
			List<IModule> pathList = new ArrayList<IModule>( Arrays.asList(parentPath) );
			pathList.add(cm);

			IModule[] childPath = pathList.toArray(new IModule[ pathList.size() ]);
					
			// Any child whose publish state is not NONE counts as a change, and the search stops
			// at the first one found.
			if( server.getModulePublishState(childPath) != IServer.PUBLISH_STATE_NONE )
				return true;
			
			//recursive, to check the nested child modules
			if( isChildModuleChange(server, childPath, monitor) == true)
				return true;
		}
			
		return false;
	}
	
    /**
     * Check for whitelist analysis markers indicating a problem.
     * 
     * @param proj
     * @throws CoreException
     */
    private void checkWhitelistMarkers(IProject proj) throws CoreException {

        // The internal Workspace cast gives access to its MarkerManager for the marker query.
        Workspace ws = ((Workspace) ResourcesPlugin.getWorkspace());
        MarkerManager mm = ws.getMarkerManager();

        // Only whitelist problem markers, including subtypes, on the project and everything below
        // it are searched.
        IMarker[] markers = mm.findMarkers(proj, "oracle.eclipse.tools.cloud.whitelist.problem",
                true, IResource.DEPTH_INFINITE);
        for (IMarker m : markers) {
            IResource res = m.getResource();
            // Markers on the project resource itself are ignored; only markers on contained
            // resources can stop the publish.
            if (res != proj) {
                // Unlike checkModules, a missing severity here counts as an error.
                int severity = m.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                if (severity == IMarker.SEVERITY_ERROR) {
                    String msg = Resources.errorFoundOnProj;
                    // The first matching error marker ends the check with a single generic
                    // message.
                    throw new CoreException(CloudPlugin.createErrorStatus(msg, null));
                }
            }
        }
    }
    
    private void runWhiteListScan( IModule module, String archiveFile, IProgressMonitor monitor )
        throws CoreException
    {
        IProject proj = module.getProject();
        
        // The marker checks on the project and every referenced project run even when the scan
        // below is switched off.
        checkWhitelistMarkers(proj);
        
        for (IProject p : WtpProjectUtil.findReferencedProjects(proj)) 
        {
            checkWhitelistMarkers(p);
        }    
        
        FacetedProject fproj = (FacetedProject) ProjectFacetsManager.create(proj);
        
        IRuntime runtime = getServer().getRuntime();
        OracleCloudRuntime crt = (OracleCloudRuntime) runtime.loadAdapter(OracleCloudRuntime.class, monitor);
	   
        // The scan runs only when the cloud runtime adapter exists and its option to scan before
        // publishing is on.
        if( crt != null && crt.getPerformWhitelistScanPriorToPublish() )
        {
            WeblogicServerRuntime wlsRt = null;
                        
            // Searching through all the faceted project's runtimes to find a
            // server runtime if there is one.
            for (org.eclipse.wst.common.project.facet.core.runtime.IRuntime frt : fproj.getTargetedRuntimes() ) 
            {
                // Each targeted facet runtime is bridged to a server runtime; if several are
                // WebLogic runtimes the last one wins, and wlsRt stays null when there is none.
                IRuntime rt = RuntimeBridgeUtil.bridge(frt);
                if (WebLogicServerUtil.isWebLogicRuntime(rt)) 
                {
                    wlsRt = (WeblogicServerRuntime) rt.loadAdapter(WeblogicServerRuntime.class, monitor);
                }
            }

            WhitelistScanToolRunner runner = new WhitelistScanToolRunner(crt, wlsRt, module.getProject(), archiveFile);
            
            IStatus ret = runner.execute(monitor);

            // Warnings and info results let the publish continue; only a status with ERROR
            // severity stops it.
            if ( ret != Status.OK_STATUS && ret.getSeverity() == IStatus.ERROR ) throw new CoreException(ret);
        }
    }
    
    private IStatus deployArchive(String moduleName, String archivePath, IProgressMonitor monitor) throws AuthenticationException, CoreException
    {
        return deployer.deploy( moduleName, archivePath, monitor );
    }
    
    private IStatus redeployArchive(String moduleName, String archivePath, IProgressMonitor monitor) throws AuthenticationException, CoreException
    {
        return deployer.redeploy( moduleName, archivePath, monitor );
    }    
    
    private IStatus undeployModule( IModule[] module, IProgressMonitor monitor ) throws AuthenticationException, CoreException
    {
    	// Only the root module's name is sent, since child paths never reach this point.
    	return deployer.undeploy( module[0].getName(), monitor );
    }
    
    public void setRepublishState() 
    {
        // Flags the server and every module for a full publish, so the next publish handles all of
        // them again.
        setServerPublishState(IServer.PUBLISH_STATE_FULL);
        
        for( IModule[] m: getAllModules() )
        {
            setModulePublishState(m, IServer.PUBLISH_STATE_FULL);
        }        
    }

    
    public static String exportModuleToArchive( IModule rootModule, String stageAreaPath, IProgressMonitor monitor ) throws CoreException
    {  
        // The module type id selects both the export provider and the archive extension.
        String typeId = rootModule.getModuleType().getId();
        JavaEEComponentExportOperation op = null;
        IDataModelProvider provider = null;
        // .war is the default for web modules; any type other than web, EAR or EJB leaves the
        // provider null and the method returns null.
        String archiveExt = ".war";
        
        if (typeId.equals("jst.web")) {
            provider = (IDataModelProvider)new WebComponentExportDataModelProvider();
        } else if (typeId.equals("jst.ear")) {
            provider = (IDataModelProvider)new EARComponentExportDataModelProvider();
            archiveExt = ".ear";
        } else if (typeId.equals("jst.ejb")) {
            archiveExt = ".jar";
            provider = (IDataModelProvider)new EJBComponentExportDataModelProvider();
        }
        
        if (provider != null) {
            IDataModel model = DataModelFactory.createDataModel(provider);

            String projName = rootModule.getProject().getName();
            model.setStringProperty("IJ2EEComponentExportDataModelProperties.PROJECT_NAME", projName);
            
            // For an EAR module named shop the file becomes <stage path>/shop.ear.
            String archiveFile = stageAreaPath + File.separator + rootModule.getName() + archiveExt;        
            model.setStringProperty("IJ2EEComponentExportDataModelProperties.ARCHIVE_DESTINATION", archiveFile);

            // Overwriting lets each redeploy replace the archive left by the previous publish.
            model.setBooleanProperty("IJ2EEComponentExportDataModelProperties.OVERWRITE_EXISTING", true);
            op = (JavaEEComponentExportOperation)((J2EEArtifactExportDataModelProvider)provider).getDefaultOperation();
            
            try
            {
                monitor.subTask( Resources.exportTaskName );
                IStatus ret = op.execute(monitor, null);
                // Any non-zero status code is treated as failure, whatever its severity.
                if ( ret.getCode() != 0 )
                {
                    throw new CoreException( ret );
                }
                
                return archiveFile;
            }
            catch (ExecutionException e) 
            {
                // A failed export operation is reported under the export error message, with the
                // original exception as its cause.
                throw new CoreException( CloudPlugin.createErrorStatus( Resources.errExportWar, e ) );
            }         
        }
        else
        {
            return null;
        }
    }

	/**
	 * Holds localized strings; NLS fills each public static field from the entry with the same key
	 * in the bundle named after the enclosing class.
	 */
	private static final class Resources extends NLS 
	{
		public static String exportTaskName;
		public static String errExportWar;
	    public static String publishing;
	    public static String whitelistWillBeSkipped;
	    public static String errorFoundOnProj;

	    static 
	    {
	        initializeMessages( OracleCloudServerBehaviour.class.getName(), Resources.class );
	    }
	}
}
