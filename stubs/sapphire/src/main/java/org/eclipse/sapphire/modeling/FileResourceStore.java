/* Stand-in for Sapphire's FileResourceStore: bytes read from a file, written back to it on save. */
package org.eclipse.sapphire.modeling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileResourceStore extends ByteArrayResourceStore
{
    private final File file;

    public FileResourceStore( final File file ) throws ResourceStoreException
    {
        this.file = file;
        if( file.exists() )
        {
            try
            {
                setContents( Files.readAllBytes( file.toPath() ) );
            }
            catch( IOException e )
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
            final File dir = this.file.getAbsoluteFile().getParentFile();
            if( dir != null )
            {
                dir.mkdirs();
            }
            Files.write( this.file.toPath(), getContents() );
        }
        catch( IOException e )
        {
            throw new ResourceStoreException( e );
        }
    }

    @Override
    public <A> A adapt( final Class<A> adapterType )
    {
        if( adapterType == File.class )
        {
            return adapterType.cast( this.file );
        }
        return super.adapt( adapterType );
    }
}
