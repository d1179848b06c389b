/*
 * Lazily finds the root directory of the oracle.eclipse.tools.cloud.java.sdk bundle on the local
 * file system and caches it; the synchronized accessor keeps concurrent first calls from resolving
 * it twice.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class JavaCloudServiceSdk
{
    private static File location;
    
    public static synchronized File location()
    {
        if( location == null )
        {
            try
            {
                final Bundle bundle = Platform.getBundle( "oracle.eclipse.tools.cloud.java.sdk" );
                final URL url = FileLocator.find( bundle, new Path( "/" ), null );
                // toFileURL yields a file URL whose path names a local directory; an IOException
                // is rethrown unchecked.
                final URL fileUrl = FileLocator.toFileURL( url );
                
                location = new File( fileUrl.getPath() );
            }
            catch( final IOException e )
            {
                throw new RuntimeException( e );
            }
        }
        
        return location;
    }
}
