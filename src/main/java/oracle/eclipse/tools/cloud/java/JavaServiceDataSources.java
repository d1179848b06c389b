/*
 * Remote-fetched list of data source names for one cloud runtime. read asks the runtime's deployer
 * for the names and wraps each one in a JavaServiceDataSource that points back here, and getServer
 * maps the runtime to its server definition.
 */
package oracle.eclipse.tools.cloud.java;

import java.util.List;

import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

/**
 * Collection class representing the list of data sources in a JCS instance that can be connected
 * to a deployed Java application
 *
 */
public final class JavaServiceDataSources extends RemoteData<List<JavaServiceDataSource>>
{
    private final OracleCloudRuntime cloudRuntime;

	/**
	 * Create a new collection of data sources
	 * 
	 * @param oracleCloudRuntime
	 * 		The target Java Cloud JCS instance
	 */
    public JavaServiceDataSources(final OracleCloudRuntime oracleCloudRuntime) 
    {
        super("data sources");
        this.cloudRuntime = oracleCloudRuntime;
    }
    
    /**
     * Get the IServer corresponding to the cloud runtime associated with these data sources
     */
    public IServer getServer()
    {
    	IServer[] servers = ServerCore.getServers();
    	for( IServer server : servers )
    	{
    		// Runtimes are compared by reference, so a server matches only when it holds the very
    		// runtime object this cloud runtime returns; null is returned when no server does.
    		if( server.getRuntime() == this.cloudRuntime.getRuntime() ) 
    		{
    			return server;
    		}
    	}
    	return null;
    }

    @Override
    protected List<JavaServiceDataSource> read() throws Exception 
    {
        ListFactory<JavaServiceDataSource> membersListFactory = ListFactory.start();
        
        try
        {
            INuviaqDeployer nd = this.cloudRuntime.getNuviaqDeployer();
			// An exception from getNuviaqDeployer or from this call is passed on to the caller.
			List<String> resources = nd.listDataSources();

			for(String resource : resources)
			{
				JavaServiceDataSource jsds = new JavaServiceDataSource(resource, this);
				membersListFactory.add(jsds);
			}
        }
        catch( final Exception e )
        {
        	// On failure, pass the error on so the caller can tell it apart from an empty list
        	throw e;
        }
        
        return membersListFactory.result(); 
    }
}
