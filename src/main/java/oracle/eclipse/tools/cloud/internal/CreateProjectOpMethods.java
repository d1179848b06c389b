/*
 * Creates and opens a workspace project from a create-project operation's name and location,
 * reporting two progress steps. A location is set on the project description only when the user
 * changed it from the default. A CoreException from create or open is returned as a Sapphire
 * status instead of OK, and the monitor is finished in every case.
 */
package oracle.eclipse.tools.cloud.internal;

import oracle.eclipse.tools.cloud.ICreateProjectOp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.PathBridge;
import org.eclipse.sapphire.platform.StatusBridge;

public final class CreateProjectOpMethods
{
    public static Status execute( final ICreateProjectOp op, final ProgressMonitor pm )
    {
        // A null monitor is replaced so that the progress calls below need no null checks.
        ProgressMonitor mon = pm;
        
        if( mon == null )
        {
            mon = new ProgressMonitor();
        }
        
        // Two units of work: one for creating the project, one for opening it.
        mon.beginTask( "", 2 );
        
        mon.setTaskName(Resources.taskName);
        
        try
        {
            final IWorkspace ws = ResourcesPlugin.getWorkspace();
            final String pjname = op.getName().text();
            final IProjectDescription pjdesc = ws.newProjectDescription( pjname );
            
            final Value<Path> location = op.getLocation();
            
            // An unset description location makes Eclipse place the project in the workspace, so
            // the default path is left out rather than written explicitly.
            if( ! location.getDefaultContent().equals( location.content() ) )
            {
                pjdesc.setLocation( PathBridge.create( location.content() ) );
            }
            
            final IProject pj = ws.getRoot().getProject( pjname );
            
            // Create must come before open, since opening a project that does not exist throws a
            // CoreException.
            pj.create( pjdesc, new NullProgressMonitor() );
            mon.worked( 1 );
            
            pj.open( new NullProgressMonitor() );
            mon.worked( 1 );
        }
        catch( CoreException e )
        {
            // Returning here still runs the finally block, so done() is called on failure too.
            return StatusBridge.create( e.getStatus() );
        }
        finally
        {
            mon.done();
        }
        
        return Status.createOkStatus();
    }
    
    /**
     * Message holder whose taskName field is filled from the message bundle named after
     * CreateProjectOpMethods.
     */
    private static final class Resources extends NLS
    {
        public static String taskName;
        
        static
        {
            initializeMessages( CreateProjectOpMethods.class.getName(), Resources.class );
        }
    }
}
