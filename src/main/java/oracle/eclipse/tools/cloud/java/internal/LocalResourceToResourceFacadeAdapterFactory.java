/*
 * Turns a java.io.File into a resource facade for the adapter framework: directories become a
 * LocalFolder and everything else a LocalFile, both built with a null first argument.
 */
package oracle.eclipse.tools.cloud.java.internal;

import java.io.File;

import oracle.eclipse.tools.cloud.java.LocalFile;
import oracle.eclipse.tools.cloud.java.LocalFolder;
import oracle.eclipse.tools.cloud.java.ResourceFacade;

import org.eclipse.core.runtime.IAdapterFactory;

public final class LocalResourceToResourceFacadeAdapterFactory implements IAdapterFactory
{

    public Object getAdapter( final Object adaptable, final Class type )
    {
        // The requested type is not checked, and an adaptable that is not a File fails on this
        // cast.
        final File file = (File) adaptable;

        if( file.isDirectory() )
        {
            return new LocalFolder( null, file );
        }
        else
        {
            return new LocalFile( null, file );
        }
    }

    public Class[] getAdapterList()
    {
        return new Class[]{ ResourceFacade.class };
    }

}
