/* Stand-in for EGit's org.eclipse.egit.core.op.ConnectProviderOperation: shares a project with the Git repository of a .git directory. */
package org.eclipse.egit.core.op;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.core.project.RepositoryMapping;
import org.eclipse.jgit.lib.RepositoryCache.FileKey;
import org.eclipse.jgit.util.FS;

public class ConnectProviderOperation
{
    private final IProject project;
    private final File gitDir;

    public ConnectProviderOperation( IProject project, File gitDir )
    {
        this.project = project;
        this.gitDir = gitDir;
    }

    public void execute( IProgressMonitor monitor ) throws CoreException
    {
        if( !FileKey.isGitRepository( gitDir, FS.DETECTED ) )
        {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.egit.core", gitDir + " is not a Git repository" ) );
        }
        // Only records the .git path as a project property; EGit's real operation also maps the
        // project to its Git team provider.
        project.setPersistentProperty( RepositoryMapping.GIT_DIR, gitDir.getAbsolutePath() );
    }
}
