/*
 * Validates a new or edited cloud profile against the service it points to, then saves it together
 * with its password. execute runs the work inside a workspace operation; runOps chooses the
 * validation path and then either creates a new connection from the profile or saves the existing
 * one in place.
 */
package oracle.eclipse.tools.cloud.profile;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudProfileUtils;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.tas.TasServiceClient;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.ProgressMonitorBridge;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.sapphire.util.MutableReference;

public class NewCloudProfileOpMethods 
{
    public static Status execute( final ICloudProfile op, final ProgressMonitor monitor ) {
    	
    	// The anonymous runnable cannot assign a local variable, so the status from runOps is
    	// passed out through this holder.
    	final MutableReference<Status> status = new MutableReference<Status>();

		IWorkspaceRunnable wr = new IWorkspaceRunnable() {
			
			@Override
			public void run( IProgressMonitor mon ) throws CoreException {
		    	// Passes the caller's Sapphire monitor rather than the runnable's own mon
		    	// argument.
		    	status.set( runOps( op, monitor ) );	    	
			}
		};
		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		
		try {
			// AVOID_UPDATE holds back resource-change notifications until the whole run finishes.
			// A CoreException from the run becomes the returned status.
			ws.run( wr, null, IWorkspace.AVOID_UPDATE, ProgressMonitorBridge.create(monitor) );
		} catch (CoreException e) {
			return StatusBridge.create( e.getStatus() );
		}
		
		return status.get();
    }

    private static Status runOps( ICloudProfile newProfile, ProgressMonitor mon)
    {
    	// A null monitor is replaced so later worked, isCanceled and done calls need no null
    	// checks.
    	if( mon == null ) {
    		mon = new ProgressMonitor();
    	}

    	// validate
    	
    	try {
    		mon.worked(1);

    		Status sts = null;
    		
        	// Only one check runs, in this priority: a DevCS URL is checked first, then an MCS
        	// base URL, and the TAS service is used only when both are empty.
        	if ( ! newProfile.getDevCloudEcUrl().empty() ) {
				// check that we are connecting to a DevCS instance
				sts = DevCloudCore.validate( newProfile, newProfile.getIdentityDomain().content() );
			} else if( ! newProfile.getMcsBaseUrl().empty() ){
				// we are connecting to a mcs instance
				String baseUrl = newProfile.getMcsBaseUrl().content();
				String mobileBackend = baseUrl+"/internal-tools/1.0/envs";
				sts = OracleCloudTools.validateMcsConnection( newProfile, mobileBackend, new NullProgressMonitor() );
			} else {
				// we are connecting to a Jaas/Dbaas Instance
				TasServiceClient tasServiceClient = new TasServiceClient( newProfile );
				sts = tasServiceClient.validate();		
			}
    		
			// A failed validation is returned unchanged, and nothing is saved.
			if ( ! sts.ok() ) {
				return sts;
			}
			
        	// A profile with no parent is a standalone element, so its values are copied into the
        	// profile of a new connection, which is then marked CONNECTED.
        	if ( newProfile.parent() == null ) {
        		CloudConnection connection = OracleCloudTools.connect();
        		ICloudProfile profile = connection.profile();
        		profile.copy( newProfile );
        		connection.setConnectionState( ConnectionState.CONNECTED );
        		String newPassword = newProfile.getPassword().content();
        		// The password is set explicitly after copy, so the saved profile holds the
        		// entered text whatever copy does with the custom-bound property.
        		profile.setPassword( newPassword );
        		profile.resource().save();
        		CloudProfileUtils.saveSecurePassword( profile, newPassword );
        		// Cancellation is checked only after saving. The new connection is then removed,
        		// and the result is still an OK status.
        		if( mon.isCanceled() ) {
        			connection.remove();
        			return Status.createOkStatus();
        		}
        	} else {
        		// A profile that already sits in the model is saved in its own resource, and its
        		// password is stored securely.
        		newProfile.resource().save();
        		String newPassword = newProfile.getPassword().content();
        		CloudProfileUtils.saveSecurePassword( newProfile, newPassword );
        	}
    		mon.done();
        } catch (Exception e) {
        	// Any exception from validation or saving is returned as an error status instead of
        	// being thrown.
        	return Status.createErrorStatus( e );
        }        	
    
		return Status.createOkStatus();
    }

}
