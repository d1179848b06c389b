/*
 * Builds a fresh log model for a server over an ApplicationLogModelResource, first dropping any
 * application logs cached for that server so the new model does not reuse stale entries.
 */
package oracle.eclipse.tools.cloud.log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.Resource;
import org.eclipse.wst.server.core.IServer;

public class ServiceInstanceLogModelFactory {
	
	static Map<IServer,List> serverAppLogCache = new HashMap<IServer, List>();

	public static IServiceInstanceLogModel create( final IServer newServer)
    {
		clearAppLogCache(newServer);
		final Resource resource = new ApplicationLogModelResource(newServer);
		final IServiceInstanceLogModel model = IServiceInstanceLogModel.TYPE.instantiate( resource );
		return model;		
    }

	public static void clearAppLogCache(IServer server) {
		// Locks the shared map, because HashMap itself is not thread safe.
		synchronized(serverAppLogCache) {
			serverAppLogCache.remove(server);
		}
	}
	


}
