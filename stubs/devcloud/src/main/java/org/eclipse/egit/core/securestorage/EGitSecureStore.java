/* Stand-in for EGit's org.eclipse.egit.core.securestorage.EGitSecureStore: Git credentials per remote URI in Equinox secure storage
   (node GIT/<uri without user>). */
package org.eclipse.egit.core.securestorage;

import java.io.IOException;

import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jgit.transport.URIish;

public class EGitSecureStore
{
    private final ISecurePreferences preferences;

    public EGitSecureStore( ISecurePreferences preferences )
    {
        this.preferences = preferences;
    }

    private String key( URIish uri )
    {
        return "GIT/" + EncodingUtils.encodeSlashes( uri.setUser( null ).setPass( null ).toString() );
    }

    public void putCredentials( URIish uri, UserPasswordCredentials credentials ) throws StorageException, IOException
    {
        ISecurePreferences node = preferences.node( key( uri ) );
        node.put( "user", credentials.getUser(), false );
        node.put( "password", credentials.getPassword(), true );
        node.flush();
    }

    public UserPasswordCredentials getCredentials( URIish uri ) throws StorageException
    {
        String key = key( uri );
        if( !preferences.nodeExists( key ) )
        {
            return null;
        }
        ISecurePreferences node = preferences.node( key );
        String user = node.get( "user", null );
        String password = node.get( "password", null );
        if( user == null || password == null )
        {
            return null;
        }
        return new UserPasswordCredentials( user, password );
    }
}
