/*
 * Lists the applications of one service from the remote service, leaving out any whose name
 * matches a module already on that service's IDE server. read() collects the server's module
 * names, asks an ApaasServiceClient for the applications, links each one to the service
 * descriptor, and filters by name before marking the server started. findApplication searches the
 * list kept by the last read(), so it returns null until read() has run.
 */
package oracle.eclipse.tools.cloud.apaas;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.profile.ApaasServiceDesc;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;

public class ApplicationsFetcher extends RemoteData<List<Object>> {
	private ApaasServiceDesc appSvc=null;
	/**
	 * Holds the unfiltered result of the last read(), including the applications skipped there, so
	 * findApplication can still find them.
	 */
	private List<Application> applicationList = null;
	
	public ApplicationsFetcher(ApaasServiceDesc appSvc) {
		super("Application Fetcher");
		this.appSvc = appSvc;
	}

	@Override
	protected List<Object> read() throws Exception {
		ListFactory<Object> appListFactory = ListFactory.start();
		
		// We get the server info and make sure we exclude apps that are currently
		// deployed in the IDE using that server and thus would be duplicated.
		Set<String>moduleNames = new HashSet<String>(); 
		IServer server = appSvc.server();
		for(IModule m : server.getModules()) {
			String projectModuleId = m.getName();
			moduleNames.add(projectModuleId);
		}
		
		ApaasServiceClient client = new ApaasServiceClient(appSvc.connection());
		
		applicationList = client.listApplications(new NullProgressMonitor());
		
		for(Application app: applicationList) {
			app.setParent(appSvc);
			// The parent is set before the filter, so skipped applications kept in applicationList
			// still point to their service.
			if (moduleNames.contains(app.getName())) continue;
			
			appListFactory.add(app);
		}
		
		((Server)server).setServerState(IServer.STATE_STARTED);
		
		return appListFactory.result();
	}
	
	public Application findApplication(IProject project) {
		// Null or closed projects never match.
		if (project==null || !project.isOpen()) return null;
		if (applicationList != null) {
			for(Application app: applicationList) {
				// Exact, case-sensitive match of application name to project name; the first match
				// in list order wins.
				if (app.getName() != null && app.getName().equals(project.getName())) {
					return app;
				}
			}
		}
		return null;
	}
	
	public ApaasServiceDesc getApaasServiceDesc() {
		return appSvc;
	}
	

}
