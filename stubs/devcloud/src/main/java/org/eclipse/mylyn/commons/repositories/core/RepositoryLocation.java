/* Stand-in for Mylyn's org.eclipse.mylyn.commons.repositories.core.RepositoryLocation: a repository's properties (url, label, user)
   and its credentials, kept in the credential store of its id. */
package org.eclipse.mylyn.commons.repositories.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType;
import org.eclipse.mylyn.commons.repositories.core.auth.ICredentialsStore;
import org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials;
import org.eclipse.mylyn.internal.commons.repositories.core.LocationService;

public class RepositoryLocation
{
    private final Map<String, String> properties = new HashMap<String, String>();
    private ICredentialsStore credentialsStore;

    public RepositoryLocation( Map<String, String> properties )
    {
        this.properties.putAll( properties );
    }

    public RepositoryLocation( String url )
    {
        setUrl( url );
    }

    public String getId()
    {
        String id = properties.get( "id" );
        return id != null ? id : getUrl();
    }

    /** Changes the id; the credential store is then that of the new id (the only caller sets the id before storing any). */
    public void setIdPreservingCredentialsStore( String id )
    {
        // Credentials stored under the old id are not copied to the new id's store here, unlike
        // Mylyn, which carries them over.
        properties.put( "id", id );
        credentialsStore = null;
    }

    public String getUrl()
    {
        return properties.get( "url" );
    }

    public void setUrl( String url )
    {
        properties.put( "url", url );
    }

    public void setLabel( String label )
    {
        properties.put( "label", label );
    }

    public void setUserName( String userName )
    {
        properties.put( "org.eclipse.mylyn.repositories.username", userName );
    }

    public ICredentialsStore getCredentialsStore()
    {
        if( credentialsStore == null )
        {
            credentialsStore = LocationService.getDefault().getCredentialsStore( getId() );
        }
        return credentialsStore;
    }

    public void setCredentials( AuthenticationType type, UserCredentials credentials )
    {
        ICredentialsStore store = getCredentialsStore();
        store.put( type.getKey() + ".user", credentials.getUserName(), false );
        if( credentials.getSavePassword() )
        {
            store.put( type.getKey() + ".password", credentials.getPassword(), true );
        }
    }

    public UserCredentials getCredentials( AuthenticationType type )
    {
        ICredentialsStore store = getCredentialsStore();
        String user = store.get( type.getKey() + ".user", null );
        if( user == null )
        {
            return null;
        }
        return new UserCredentials( user, store.get( type.getKey() + ".password", null ), true );
    }
}
