/*
 * The folder kind of WorkspaceContainer, which creates subfolders and empty files directly inside
 * its IFolder and wraps any CoreException in a RuntimeException.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public final class WorkspaceFolder extends WorkspaceContainer
{
    public WorkspaceFolder( final WorkspaceContainer parent, final IFolder base )
    {
        super( parent, base );
    }

    @Override
    public IFolder base()
    {
        return (IFolder) super.base();
    }

    @Override
    protected void createFolder( final String name) 
    {
        try
		{
			// The folder is created with force and local both true.
			base().getFolder(name).create(true, true, null);
		}
		catch( final CoreException e )
		{
            throw new RuntimeException( e );
		}
    }

    @Override
    protected void createFile( final String name) 
    {
        try
		{
			// The new file gets its empty content from a zero-length stream.
			base().getFile(name).create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		catch( final CoreException e )
		{
            throw new RuntimeException( e );
		}
    }

}
