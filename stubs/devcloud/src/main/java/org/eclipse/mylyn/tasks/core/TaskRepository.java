/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.core.TaskRepository: a task repository's kind, url, properties and credentials
   (kept in secure storage under the repository url). */
package org.eclipse.mylyn.tasks.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.net.AuthenticationType;
import org.eclipse.mylyn.commons.repositories.core.auth.ICredentialsStore;
import org.eclipse.mylyn.internal.commons.repositories.core.LocationService;

public class TaskRepository
{
    private final String connectorKind;
    private final String url;
    private final Map<String, String> properties = new HashMap<String, String>();

    public TaskRepository( String connectorKind, String url )
    {
        this.connectorKind = connectorKind;
        this.url = url;
    }

    public String getConnectorKind()
    {
        return connectorKind;
    }

    public String getUrl()
    {
        return url;
    }

    public String getRepositoryUrl()
    {
        return url;
    }

    public void setRepositoryLabel( String label )
    {
        properties.put( "label", label );
    }

    public void setProperty( String name, String value )
    {
        properties.put( name, value );
    }

    public String getUserName()
    {
        return properties.get( "org.eclipse.mylyn.tasklist.repositories.username" );
    }

    /**
     * Null credentials throw a NullPointerException in this stub, unlike Mylyn, where null clears
     * the stored credentials; the user name and password are read without a check.
     */
    public void setCredentials( AuthenticationType type, AuthenticationCredentials credentials, boolean savePassword )
    {
        if( type == AuthenticationType.REPOSITORY )
        {
            properties.put( "org.eclipse.mylyn.tasklist.repositories.username", credentials.getUserName() );
        }
        ICredentialsStore store = LocationService.getDefault().getCredentialsStore( url );
        store.put( type.name() + ".user", credentials.getUserName(), false );
        if( savePassword )
        {
            store.put( type.name() + ".password", credentials.getPassword(), true );
        }
    }
}
