/*
 * Wraps an Eclipse workspace IFile as a FileFacade, so its content is read and written through the
 * workspace. It starts with a null type and a size of -1.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.apache.commons.io.IOUtils;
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
        final boolean empty = this.base.getLocation().toFile().length() == 0;
        try 
    	{
			// The content is read whole first, so a stream that breaks off leaves the file as it was.
			// setContents is called with force and keepHistory both true.
			this.base.setContents( new ByteArrayInputStream( IOUtils.toByteArray( content ) ), true, true, null );
		}
    	catch ( final Exception e ) 
    	{
			// After a failed write a file that was empty, as a copy creates it, is deleted and its
			// parent is refreshed one level deep; a file that held content keeps it. The error is
			// logged and then rethrown, so callers see the failure.
			try {
				if( empty ) {
					this.base.delete( true, null );
					this.base.getParent().refreshLocal( 1, null );
				}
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
