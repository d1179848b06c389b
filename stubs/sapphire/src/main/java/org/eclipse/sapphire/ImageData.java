/* Stand-in for Sapphire's ImageData: an image found as a class loader resource (its bytes are not kept: nothing here shows it). */
package org.eclipse.sapphire;

import java.io.IOException;
import java.io.InputStream;

public final class ImageData
{
    private ImageData()
    {
    }

    /**
     * Finds the resource at the path relative to the class's package (or absolute when it starts
     * with '/'); a relative path not found there is looked up at the root of the class loader.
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
            return Result.success( new ImageData() );
        }
        catch( IOException e )
        {
            return Result.failure( e );
        }
    }
}
