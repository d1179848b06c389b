/* Stand-in for EGit's org.eclipse.egit.core.project.RepositoryMapping: which Git repository a workspace project is shared with.
   The .git directory is kept as a persistent property of the project (set by ConnectProviderOperation). */
package org.eclipse.egit.core.project;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.egit.core.Activator;
import org.eclipse.jgit.lib.Repository;

public class RepositoryMapping
{
    public static final QualifiedName GIT_DIR = new QualifiedName( "org.eclipse.egit.core", "gitDir" );

    private final File gitDir;

    private RepositoryMapping( File gitDir )
    {
        this.gitDir = gitDir;
    }

    public static RepositoryMapping getMapping( IProject project )
    {
        if( project == null || !project.isAccessible() )
        {
            return null;
        }
        try
        {
            String dir = project.getPersistentProperty( GIT_DIR );
            if( dir == null || !new File( dir ).isDirectory() )
            {
                return null;
            }
            return new RepositoryMapping( new File( dir ) );
        }
        catch( CoreException e )
        {
            return null;
        }
    }

    public static RepositoryMapping findRepositoryMapping( Repository repository )
    {
        for( IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            RepositoryMapping m = getMapping( p );
            if( m != null && m.getRepository() == repository )
            {
                return m;
            }
        }
        return null;
    }

    public Repository getRepository()
    {
        try
        {
            return Activator.getDefault().getRepositoryCache().lookupRepository( gitDir );
        }
        catch( IOException e )
        {
            return null;
        }
    }

    /** The resource's path below the repository's working tree, with '/' between segments ("" for the tree itself). */
    public String getRepoRelativePath( IResource resource )
    {
        return resource.getLocation().makeRelativeTo( Path.fromOSString( gitDir.getAbsoluteFile().getParent() ) ).toString();
    }

    /** Tells the repository's listeners that its index may have changed. */
    public void fireRepositoryChanged()
    {
        Repository repo = getRepository();
        if( repo != null )
        {
            repo.notifyIndexChanged();
        }
    }
}
