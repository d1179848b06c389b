/* Stand-in for EGit's org.eclipse.egit.core.op.PushOperation: pushes a repository to a configured remote with JGit (the remote's
   push specs, or the current branch). */
package org.eclipse.egit.core.op;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.URIish;

public class PushOperation
{
    private final Repository repo;
    private final String remoteName;
    private final boolean dryRun;
    private final int timeout;
    private CredentialsProvider credentialsProvider;
    private PushOperationResult result;

    public PushOperation( Repository repository, String remoteName, boolean dryRun, int timeout )
    {
        this.repo = repository;
        this.remoteName = remoteName;
        this.dryRun = dryRun;
        this.timeout = timeout;
    }

    public void setCredentialsProvider( CredentialsProvider credentialsProvider )
    {
        this.credentialsProvider = credentialsProvider;
    }

    public void run( IProgressMonitor monitor ) throws InvocationTargetException
    {
        result = new PushOperationResult();
        try( Git git = new Git( repo ) )
        {
            Iterable<PushResult> pushed = git.push().setRemote( remoteName ).setDryRun( dryRun ).setTimeout( timeout )
                    .setCredentialsProvider( credentialsProvider )
                    .setProgressMonitor( new EclipseGitProgressTransformer( monitor ) ).call();
            for( PushResult r : pushed )
            {
                StringBuilder errors = new StringBuilder();
                for( RemoteRefUpdate u : r.getRemoteUpdates() )
                {
                    if( u.getStatus() != RemoteRefUpdate.Status.OK && u.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE )
                    {
                        if( errors.length() > 0 )
                        {
                            errors.append( '\n' );
                        }
                        errors.append( u.getRemoteName() ).append( ": " ).append( u.getStatus() );
                        if( u.getMessage() != null )
                        {
                            errors.append( " " ).append( u.getMessage() );
                        }
                    }
                }
                // A URI that answered is marked reached even when ref updates were rejected; the
                // rejections, such as "refs/heads/main: REJECTED_NONFASTFORWARD", become its error
                // message, whereas EGit keeps them in the URI's PushResult and uses the error
                // message for connection failures.
                result.add( r.getURI(), true, errors.length() > 0 ? errors.toString() : null );
            }
        }
        catch( Exception e )
        {
            try
            {
                for( URIish uri : new RemoteConfig( repo.getConfig(), remoteName ).getURIs() )
                {
                    result.add( uri, false, e.getMessage() );
                }
            }
            catch( Exception e2 )
            {
                throw new InvocationTargetException( e );
            }
        }
    }

    public PushOperationResult getOperationResult()
    {
        return result;
    }
}
