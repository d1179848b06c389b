/* Stand-in for EGit's org.eclipse.egit.core.op.ListRemoteOperation: lists the refs of a remote repository with JGit. */
package org.eclipse.egit.core.op;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

public class ListRemoteOperation
{
    private final URIish uri;
    private final int timeout;
    private CredentialsProvider credentialsProvider;
    private Map<String, Ref> refs = Collections.emptyMap();

    /**
     * localDb is ignored: refs are listed without a local repository, where EGit runs the listing
     * through localDb.
     */
    public ListRemoteOperation( Repository localDb, URIish uri, int timeout )
    {
        this.uri = uri;
        this.timeout = timeout;
    }

    public void setCredentialsProvider( CredentialsProvider credentialsProvider )
    {
        this.credentialsProvider = credentialsProvider;
    }

    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
        try
        {
            refs = Git.lsRemoteRepository().setRemote( CloneOperation.withoutAccount( uri ).toString() ).setTimeout( timeout )
                    .setCredentialsProvider( credentialsProvider ).callAsMap();
        }
        catch( Exception e )
        {
            throw new InvocationTargetException( e, e.getMessage() );
        }
    }

    public Collection<Ref> getRemoteRefs()
    {
        return refs.values();
    }

    public Ref getRemoteRef( String name )
    {
        return refs.get( name );
    }
}
