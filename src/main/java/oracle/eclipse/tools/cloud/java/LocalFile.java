/*
 * Wraps a java.io.File on local disk as a FileFacade, and reads, writes, copies, renames and
 * deletes it through the file directly. The size is read from disk on every call. A copy into
 * another local folder is a direct file copy, while any other destination goes through the
 * inherited FileFacade copy.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public final class LocalFile extends FileFacade
{
    private final File base;

    public LocalFile( final LocalFolder parent, final File base )
    {
        // The length given here is the length at construction time, and size() below asks the file
        // again on each call.
        super( parent, base.getName(), null, null, base.length() );

        this.base = base;
    }

    public File base()
    {
        return this.base;
    }

    @Override
    public synchronized long size()
    {
        return this.base.length();
    }

    @Override
    public InputStream content()
    {
        try
        {
            // The caller owns the returned stream and must close it.
            return new FileInputStream( this.base );
        }
        catch( IOException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    public void write( final InputStream content )
    {
        // Opening the FileOutputStream truncates the file before the copy. Only the output stream
        // is closed here, and the input stream stays the caller's.
        try( final FileOutputStream out = new FileOutputStream( this.base ) )
        {
            IOUtils.copy( content, out );
        }
        catch( final IOException e )
        {
            throw new RuntimeException( e );
        }
    }

    @Override
    protected void copyFile( final FolderFacade destination, final String name, final IProgressMonitor monitor )
    {
        if( destination instanceof LocalFolder )
        {
            try
            {
                // Local to local: the file is copied under the given name into the destination
                // directory, and FileUtils overwrites any file already there.
                FileUtils.copyFile( this.base, new File( ( (LocalFolder) destination ).base(), name ) );
            }
            catch( final IOException e )
            {
                throw new RuntimeException( e );
            }
        }
        else
        {
            super.copyFile( destination, name, monitor );
        }
    }

    @Override
    protected final void renameResource( final String newName )
    {
        if( ! this.base.renameTo( new File( this.base.getParentFile(), newName ) ) )
        {
            throw new RuntimeException( new IOException( "Could not rename " + this.base.getPath() + " to " + newName ) );
        }
    }

    @Override
    public void delete()
    {
        this.base.delete();

        // The parent's listing is reloaded so that this file drops out of its members.
        parent().members().fetch();
    }

}
