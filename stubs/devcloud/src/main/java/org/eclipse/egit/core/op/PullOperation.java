/* Stand-in for EGit's org.eclipse.egit.core.op.PullOperation: pulls each repository from its configured upstream with JGit,
   using the credentials stored for the remote; per repository the PullResult or an error status. */
package org.eclipse.egit.core.op;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;

public class PullOperation
{
    private final Set<Repository> repositories;
    private final int timeout;
    private final Map<Repository, Object> results = new LinkedHashMap<Repository, Object>();

    public PullOperation( Set<Repository> repositories, int timeout )
    {
        this.repositories = repositories;
        this.timeout = timeout;
    }

    public void execute( IProgressMonitor monitor ) throws CoreException
    {
        for( Repository repo : repositories )
        {
            try( Git git = new Git( repo ) )
            {
                // Credentials are always looked up for the remote named origin, whatever the
                // branch's upstream, unlike EGit, which takes a credentials provider from its
                // caller.
                results.put( repo, git.pull().setTimeout( timeout )
                        .setCredentialsProvider( StoredCredentials.forRemote( repo, "origin" ) )
                        .setProgressMonitor( new EclipseGitProgressTransformer( monitor ) ).call() );
            }
            catch( Exception e )
            {
                results.put( repo, new Status( IStatus.ERROR, "org.eclipse.egit.core", e.getMessage(), e ) );
            }
        }
    }

    public Map<Repository, Object> getResults()
    {
        return results;
    }

}
