/*
 * Exposes one cloud shared library as a server module flagged as shared, and answers name,
 * versions, deploy type and state from the wrapped library model. The object is also its own
 * workbench adapter: getLabel casts its argument back to this type and uses label(). local() looks
 * up a matching library module in the local registry.
 */
package oracle.eclipse.tools.cloud.server.modules;

import oracle.cloud.paas.model.Library;
import oracle.cloud.paas.model.LibraryDeployType;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModule;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRef;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModulesSvc;
import oracle.eclipse.tools.weblogic.j2eelib.Version;
import oracle.eclipse.tools.weblogic.server.modules.JavaEEModule;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.wst.server.core.IServer;

public abstract class CloudSharedLibrary extends JavaEEModule implements IWorkbenchAdapter
{
    private final CloudSharedLibraries libraries;

    private Library library = null;
    
    public CloudSharedLibrary( final CloudSharedLibraries libraries, Library lib, final IServer server )
    {
        super( lib.getName(), lib.getType().name(), server );

        setSharedLibrary(true);
        
        this.libraries = libraries;
        
        this.library = lib;
        
    }  
   
    public CloudSharedLibraries libraries()
    {
        return this.libraries;
    }

    public String getName()
    {
        return this.library.getName();
    }
    
    public String getDeployType()
    {
      // A library without a deploy type reports an empty string rather than null.
      return this.library.getDeployType()!=null?this.library.getDeployType().name():"";
    }
    
    public String getSpecVersion()
    {
      return this.library.getSpecVersion();
    }

    public String getImplVersion()
    {
      return this.library.getImplVersion();
    }

    public String getState()
    {
      return this.library.getState().name();
    }

    /**
     * Uses the same READONLY test that CloudSharedLibraries applies when choosing the subclass.
     */
    public boolean isReadOnly()
    {
        if (this.library.getDeployType() == LibraryDeployType.READONLY)
        {
          return true;
        }
        
        return false;
    }
    
    public Library getLibrary()
    {
      return library;
    }

    public LibraryModule local()
    {
        final String spec = this.getSpecVersion();
        final String impl = this.getImplVersion();

        // A missing version stays null in the reference instead of being parsed, so the lookup
        // uses only the versions the cloud library reports.
        final LibraryModuleRef ref = new LibraryModuleRef( this.library.getName(), spec == null ? null: new Version(spec),
                                                      impl == null ? null : new Version(impl), false );

        try
        {
            return LibraryModulesSvc.getRegistry().resolve( ref );
        }
        catch( Exception e )
        {
            // Any exception from the registry lookup is turned into a null result for the caller.
            return null;
        }
    }

    @Override
    public String label()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append( this.getName() );

        final String spec = this.getSpecVersion();
        final String impl = this.getImplVersion();

        // Builds the name plus bracketed versions: spec 1.0 and impl 1.0.3 give "lib [1.0,
        // 1.0.3]", impl alone gives "lib [1.0.3]", and neither gives just "lib".
        if( spec != null || impl != null )
        {
            buf.append( " [" );

            if( spec != null )
            {
                buf.append( spec );

                if( impl != null )
                {
                    buf.append( ", " );
                }
            }

            if( impl != null )
            {
                buf.append( impl );
            }

            buf.append( "]" );
        }

        return buf.toString();
    }

    /////////////////////////////////////////////////////////////////////////////
    // IWorkbenchAdapter Methods
    /////////////////////////////////////////////////////////////////////////////

    public Object[] getChildren( final Object o )
    {
        // The library has no children, image or parent in the workbench tree, so these adapter
        // methods return null.
        return null;
    }

    public ImageDescriptor getImageDescriptor( final Object object )
    {
        return null;
    }

    public String getLabel( final Object o )
    {
        // Assumes o is a CloudSharedLibrary; any other object throws ClassCastException.
        final CloudSharedLibrary lib = (CloudSharedLibrary) o;
        return lib.label();
    }

    public Object getParent( final Object o )
    {
        return null;
    }

}
