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

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public String getId()
    {
        String id = properties.get( "id" );
        return id != null ? id : getUrl();
    }

    /** Changes the id; credentials already stored are kept by the store of the new id. */
    public void setIdPreservingCredentialsStore( String id )
    {
        ICredentialsStore old = credentialsStore;
        properties.put( "id", id );
        credentialsStore = null;
        if( old != null )
        {
            ICredentialsStore store = getCredentialsStore();
            for( String key : new String[] { "user", "password" } )
            {
                for( String prefix : new String[] { AuthenticationType.HTTP.getKey(), AuthenticationType.REPOSITORY.getKey() } )
                {
                    String v = old.get( prefix + "." + key, null );
                    if( v != null )
                    {
                        store.put( prefix + "." + key, v, true );
                    }
                }
            }
        }
    }

    public String getUrl()
    {
        return properties.get( "url" );
    }

    public void setUrl( String url )
    {
        properties.put( "url", url );
    }

    public String getLabel()
    {
        return properties.get( "label" );
    }

    public void setLabel( String label )
    {
        properties.put( "label", label );
    }

    public String getUserName()
    {
        return properties.get( "org.eclipse.mylyn.repositories.username" );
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
