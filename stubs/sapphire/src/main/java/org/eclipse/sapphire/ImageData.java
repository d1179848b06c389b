/* Stand-in for Sapphire's ImageData: the bytes of an image, read from a class loader resource. */
package org.eclipse.sapphire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageData
{
    private final byte[] bytes;

    private ImageData( final byte[] bytes )
    {
        this.bytes = bytes;
    }

    public static ImageData readFromStream( final InputStream stream ) throws IOException
    {
        return new ImageData( stream.readAllBytes() );
    }

    /**
     * Reads the resource at the path relative to the class's package (or absolute when it starts
     * with '/'); a relative path not found there is read from the root of the class loader.
     */
    public static Result<ImageData> readFromClassLoader( final Class<?> cl, final String path )
    {
        final String name = path.startsWith( "/" ) ? path.substring( 1 )
            : cl.getPackage().getName().replace( '.', '/' ) + "/" + path;
        final ClassLoader loader = cl.getClassLoader() != null ? cl.getClassLoader() : ClassLoader.getSystemClassLoader();
        try( InputStream in = loader.getResource( name ) != null || path.startsWith( "/" )
            ? loader.getResourceAsStream( name ) : loader.getResourceAsStream( path ) )
        {
            if( in == null )
            {
                return Result.failure( new IllegalArgumentException( "Image not found: " + name ) );
            }
            return Result.success( new ImageData( in.readAllBytes() ) );
        }
        catch( IOException e )
        {
            return Result.failure( e );
        }
    }

    public InputStream contents()
    {
        return new ByteArrayInputStream( this.bytes );
    }
}
