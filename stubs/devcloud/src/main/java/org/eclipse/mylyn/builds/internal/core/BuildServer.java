/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.BuildServer: a build server with its location and connector behaviour. */
package org.eclipse.mylyn.builds.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.core.spi.BuildServerBehaviour;
import org.eclipse.mylyn.commons.repositories.core.RepositoryLocation;

public class BuildServer implements IBuildServer
{
    private final String connectorKind;
    private final RepositoryLocation location;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String name;
    private String url;
    private BuildServerBehaviour behaviour;

    public BuildServer( String connectorKind, RepositoryLocation location )
    {
        this.connectorKind = connectorKind;
        this.location = location;
    }

    public String getConnectorKind()
    {
        return connectorKind;
    }

    public RepositoryLocation getLocation()
    {
        return location;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getLabel()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    /**
     * Always makes a Hudson behaviour whatever the connector kind, where Mylyn gets the behaviour
     * from the connector registered for that kind.
     */
    public synchronized BuildServerBehaviour getBehaviour()
    {
        if( behaviour == null )
        {
            behaviour = new HudsonServerBehaviour( this );
        }
        return behaviour;
    }
}
