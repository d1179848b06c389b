/*
 * Wraps an Eclipse workspace IFile as a FileFacade, so its content is read and written through the
 * workspace. It starts with a null type and a size of -1.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.InputStream;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public final class WorkspaceFile extends FileFacade
{
    private final IFile base;

    public WorkspaceFile( final WorkspaceContainer parent, final IFile base )
    {
        super( parent, base.getName(), null, null, -1 );

        this.base = base;
    }

    public IFile base()
    {
        return this.base;
    }

    @Override
    public InputStream content()
    {
        try
        {
            // force=true reads the contents even when the file is out of sync with the file
            // system.
            return this.base.getContents( true );
        }
        catch( final CoreException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public void write( final InputStream content )
    {
        try 
    	{
			// setContents is called with force and keepHistory both true.
			this.base.setContents( content, true, true, null );
		}
    	catch ( final Exception e ) 
    	{
			// After a failed write the file is deleted and its parent is refreshed one level deep.
			// The error is logged and then rethrown, so callers see the failure.
			try {
				this.base.delete( true, null );
				this.base.getParent().refreshLocal( 1, null );
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
			CloudPlugin.logError( "Error writing file " + base().getLocation().toPortableString(), e );
			throw new RuntimeException( e );
		}
    	
    }

   
    @Override
    protected final void renameResource( final String newName )
    {
        try 
    	{
			this.base.move( base.getFullPath().removeLastSegments( 1 ).append(newName), true, null );
		} 
    	catch ( final CoreException e ) 
    	{
			throw new RuntimeException( e );
		}
    }

    @Override
    public void delete()
    {
        try 
    	{
			this.base.delete( true, null );
		} 
    	catch ( final CoreException e ) 
    	{
			throw new RuntimeException( e );
		}

        // The parent's listing is reloaded after the forced delete.
        parent().members().fetch();
	}

}
