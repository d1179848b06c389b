/* Part of the EGit stand-in: the credentials stored in the secure store for a repository's remote, as a JGit credentials provider. */
package org.eclipse.egit.core.op;

import org.eclipse.egit.core.Activator;
import org.eclipse.egit.core.securestorage.UserPasswordCredentials;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

class StoredCredentials
{
    static CredentialsProvider forRemote( Repository repo, String remote )
    {
        try
        {
            RemoteConfig rc = new RemoteConfig( repo.getConfig(), remote );
            for( URIish uri : rc.getURIs() )
            {
                UserPasswordCredentials c = Activator.getDefault().getSecureStore().getCredentials( uri );
                if( c != null )
                {
                    return new UsernamePasswordCredentialsProvider( c.getUser(), c.getPassword() );
                }
            }
        }
        catch( Exception e )
        {
            // no stored credentials
        }
        return null;
    }
}
