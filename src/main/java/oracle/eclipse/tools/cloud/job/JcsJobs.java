/*
 * Caches the job list of one cloud server as RemoteData created with a 5-second BackgroundFetcher,
 * with read() doing the actual fetch. It resolves the server's runtime to an OracleCloudRuntime,
 * asks that runtime's Nuviaq deployer for job maps, reverses their order and wraps each map in a
 * Job.
 */
package oracle.eclipse.tools.cloud.job;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class JcsJobs extends RemoteData<List<Job>>
{

    IServer server = null;

    public JcsJobs( IServer server )
    {
        super( "Java Service Instance Jobs", null, new RemoteData.BackgroundFetcher( 5, TimeUnit.SECONDS ) );
        this.server = server;
    }

    @Override
    protected List<Job> read() throws Exception 
    {
		// A server that is no longer found in ServerCore disposes this cache and yields an empty
		// list instead of failing.
		if (ServerCore.findServer(server.getId()) == null) {
			dispose();
			return Collections.emptyList();
		}

        IRuntime runtime = server.getRuntime();
        if (runtime == null ) {
        	// A missing runtime and a missing cloud adapter both fail with the same message.
        	throw new RuntimeException("Error retrieving Cloud Jobs");
        }
        
        OracleCloudRuntime cloudRuntime = (OracleCloudRuntime) runtime.loadAdapter(
				oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime.class,
				null);
        if (cloudRuntime == null ) {
        	throw new RuntimeException("Error retrieving Cloud Jobs");
        }
        
        INuviaqDeployer deployer = cloudRuntime.getNuviaqDeployer();
        List<Map<String, String>> list = deployer.listJobs();
        
        // Reverses the deployer's list in place, so maps returned as [a, b, c] become jobs c, b,
        // a.
        Collections.reverse(list);
        
        final ListFactory<Job> jobs = ListFactory.start();
        
        for(Map<String, String> map : list) {
        	jobs.add(new Job(map));
        }
        
        return jobs.result();
    }
	
}
