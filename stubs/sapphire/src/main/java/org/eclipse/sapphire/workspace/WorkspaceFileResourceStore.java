/* Stand-in for Sapphire's WorkspaceFileResourceStore: bytes of a workspace file (IFile), written back through the workspace on save. */
package org.eclipse.sapphire.workspace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.sapphire.modeling.ByteArrayResourceStore;
import org.eclipse.sapphire.modeling.ResourceStoreException;

public class WorkspaceFileResourceStore extends ByteArrayResourceStore
{
    private final IFile file;

    public WorkspaceFileResourceStore( final IFile file ) throws ResourceStoreException
    {
        this.file = file;
        if( file.exists() )
        {
            try( InputStream in = file.getContents( true ) )
            {
                setContents( in.readAllBytes() );
            }
            catch( CoreException | IOException e )
            {
                throw new ResourceStoreException( e );
            }
        }
    }

    @Override
    public void save() throws ResourceStoreException
    {
        try
        {
            final ByteArrayInputStream in = new ByteArrayInputStream( getContents() );
            if( this.file.exists() )
            {
                this.file.setContents( in, IResource.FORCE | IResource.KEEP_HISTORY, null );
            }
            else
            {
                this.file.create( in, IResource.FORCE, null );
            }
        }
        catch( CoreException e )
        {
            throw new ResourceStoreException( e );
        }
    }

    @Override
    public <A> A adapt( final Class<A> adapterType )
    {
        if( adapterType.isInstance( this.file ) )
        {
            return adapterType.cast( this.file );
        }
        return super.adapt( adapterType );
    }
}
