/*
 * The top of a workspace tree: wraps an IProject with no parent and creates folders and files
 * directly inside the project.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class WorkspaceProject extends WorkspaceContainer
{
    public WorkspaceProject ( final IProject base) 
    {
        super( null, base );
    }

    @Override
    public IProject base()
    {
        return (IProject) super.base();
    }

    @Override
    protected void createFolder( String name) 
    {
        try
		{
			// An empty name creates nothing.
			if( name.length() > 0)
			{
				base().getFolder(name).create(true, true, null);
			}
		}
		catch( final CoreException e )
		{
            throw new RuntimeException( e );
		}
    }
    
    @Override
    protected void createFile( String name) 
    {
        try
		{
			// Only the text after the last slash is kept, so src/a.txt becomes a.txt at the
			// project root. A name like /a.txt stays unchanged because n is then 0.
			int n = name.lastIndexOf('/');
			
			if( n > 0)
			{
				name = name.substring(n + 1);
			}
			
			base().getFile(name).create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		catch( final CoreException e )
		{
            throw new RuntimeException( e );
		}
    }
    
}
