/*
 * Sapphire services for the create-project operation. LocationDefaultValueService makes the
 * default location follow the project name: it listens to the name property and recomputes
 * workspace root plus name. NameValidationService rejects a name containing a space or naming an
 * existing project, then applies the workspace's own project-name rules. The messages come from an
 * NLS bundle named after this class.
 */
package oracle.eclipse.tools.cloud.internal;

import oracle.eclipse.tools.cloud.ICreateProjectOp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.sapphire.services.ValidationService;

public final class CreateProjectOpServices 
{
    public static final class LocationDefaultValueService extends DefaultValueService
    {
        @Override
        protected void initDefaultValueService()
        {
            // Listening to the name keeps the default location in step as the user types the
            // project name.
            context( ICreateProjectOp.class ).getName().attach
            ( 
                new FilteredListener<PropertyContentEvent>()
                {
                    @Override
                    protected void handleTypedEvent( PropertyContentEvent event )
                    {
                        LocationDefaultValueService.this.refresh();
                    }
                }
            );
        }
        
        @Override
        protected String compute()
        {
            // Example: with a workspace root of /ws and the name "demo", the result is /ws/demo in
            // OS separators. With no name, it is the workspace root itself.
            IPath path = ResourcesPlugin.getWorkspace().getRoot().getLocation();
            final ICreateProjectOp op = context( ICreateProjectOp.class );
            final String name = op.getName().text();
            
            if( name != null )
            {
                path = path.append( name );
            }
            
            return path.toOSString();
        }
    }

    public static final class NameValidationService extends ValidationService
    {
        @Override
        protected Status compute()
        {
            final Value<?> name = context( Value.class );
            
            // A null text (nothing entered) yields OK; no emptiness rule is enforced here.
            if( name.text() != null )
            {
                // Spaces are rejected before the workspace rules are consulted.
                if( name.text().indexOf( ' ' ) >= 0 )
                {
                    return Status.createErrorStatus( Resources.spaceInName );
                }
                
                // A handle can be made for any name; exists() tells whether that project is
                // already in the workspace.
                final IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject( name.text() );
                
                if( proj.exists() )
                {
                    return Status.createErrorStatus( Resources.projExisting );
                }
                
                // Any remaining rules, such as forbidden characters, come from the workspace's
                // check and are converted from an Eclipse IStatus.
                final IStatus st = ResourcesPlugin.getWorkspace().validateName( name.text(), IResource.PROJECT );
                
                return StatusBridge.create( st );
            }
            
            return Status.createOkStatus();
        }
    }
    
    private static final class Resources extends NLS
    {
        public static String spaceInName;
        public static String projExisting;
        
        static
        {
            initializeMessages( CreateProjectOpServices.class.getName(), Resources.class );
        }
    }    
}
