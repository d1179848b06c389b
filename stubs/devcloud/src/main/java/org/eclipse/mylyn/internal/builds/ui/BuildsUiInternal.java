/* Stand-in for Mylyn Builds' org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal: the builds model, its servers (saved to and
   loaded from builds.properties in the workspace's .metadata/.plugins/org.eclipse.mylyn.builds.ui; credentials stay in secure
   storage under the server's id), server creation and the operation factory. */
package org.eclipse.mylyn.internal.builds.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.internal.core.BuildModel;
import org.eclipse.mylyn.builds.internal.core.BuildServer;
import org.eclipse.mylyn.builds.internal.core.operations.OperationFactory;
import org.eclipse.mylyn.commons.repositories.core.RepositoryLocation;

public class BuildsUiInternal
{
    private static BuildModel model;
    private static final OperationFactory FACTORY = new OperationFactory();

    public static synchronized BuildModel getModel()
    {
        if( model == null )
        {
            model = new BuildModel();
            load();
        }
        return model;
    }

    public static OperationFactory getFactory()
    {
        return FACTORY;
    }

    public static IBuildServer createServer( String connectorKind, RepositoryLocation location )
    {
        return new BuildServer( connectorKind, location );
    }

    private static File file()
    {
        File dir = ResourcesPlugin.getWorkspace().getRoot().getLocation()
                .append( ".metadata/.plugins/org.eclipse.mylyn.builds.ui" ).toFile();
        return new File( dir, "builds.properties" );
    }

    /**
     * Only servers with their kind, name, url and attributes are written, so plans are lost,
     * unlike Mylyn, which saves the whole builds model, plans included.
     */
    public static synchronized void save() throws IOException
    {
        Properties p = new Properties();
        int i = 0;
        for( IBuildServer s : getModel().getServers() )
        {
            String k = "server." + i++ + ".";
            p.setProperty( k + "kind", s.getConnectorKind() );
            p.setProperty( k + "name", s.getName() );
            p.setProperty( k + "url", s.getUrl() );
            for( Map.Entry<String, String> e : s.getAttributes().entrySet() )
            {
                p.setProperty( k + "attr." + e.getKey(), e.getValue() );
            }
        }
        File f = file();
        f.getParentFile().mkdirs();
        try( OutputStream out = new FileOutputStream( f ) )
        {
            p.store( out, "build servers" );
        }
    }

    private static void load()
    {
        File f = file();
        if( !f.exists() )
        {
            return;
        }
        Properties p = new Properties();
        try( InputStream in = new FileInputStream( f ) )
        {
            p.load( in );
        }
        catch( IOException e )
        {
            return;
        }
        for( int i = 0; p.getProperty( "server." + i + ".url" ) != null; i++ )
        {
            String k = "server." + i + ".";
            Map<String, String> attrs = new HashMap<String, String>();
            for( String name : p.stringPropertyNames() )
            {
                if( name.startsWith( k + "attr." ) )
                {
                    attrs.put( name.substring( ( k + "attr." ).length() ), p.getProperty( name ) );
                }
            }
            RepositoryLocation location = new RepositoryLocation( attrs );
            location.setUrl( p.getProperty( k + "url" ) );
            BuildServer server = new BuildServer( p.getProperty( k + "kind" ), location );
            server.setName( p.getProperty( k + "name" ) );
            server.setUrl( p.getProperty( k + "url" ) );
            server.getAttributes().putAll( attrs );
            model.getServers().add( server );
        }
    }
}
