/*
 * Builds the list of service wrappers for one cloud project and serves it as remote data. read
 * delegates to the static factory, which turns each raw project service into a typed wrapper and
 * keeps only tasks, build and source control services.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.cloud.domain.ServiceType;
import com.tasktop.c2c.server.profile.domain.project.ProjectService;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.sapphire.util.ListFactory;

public class CloudProjectServices extends RemoteData<List<CloudProjectService>> {
	private CloudProject cloudProj=null;
	public CloudProjectServices(CloudProject cloudProj) {
		super("Cloud project services");
		this.cloudProj=cloudProj;
	}
	
	public CloudProject cloudProject() {
		return cloudProj;
	}
	
	@Override
	protected List<CloudProjectService> read() throws Exception {
		ListFactory<CloudProjectService> ret = ListFactory.start();
		List<CloudProjectService> list = createCloudProjectServices(cloudProj);
		ret.add(list);
		return ret.result();
	}

	public static List<CloudProjectService> createCloudProjectServices(CloudProject p) {
		List<CloudProjectService> ret = new ArrayList<CloudProjectService>();
		List<ProjectService> psList = p.getProject().getProjectServices();

		// Tasks wrappers keep the default inactive state. Build wrappers are added only when they
		// have a URL, and they start activated. SCM wrappers always start activated, and all other
		// service types are dropped.
		for (ProjectService ps : psList) {
			if (ps.getServiceType() == ServiceType.TASKS) {
				TaskService ts = new TaskService(p, ps);
				ret.add(ts);
			}
			else if (ps.getServiceType() == ServiceType.BUILD) {
				String url = ps.getUrl();
				if (url != null) {
					BuildService buildSvc = new BuildService(p, ps);
					buildSvc.setActivated(true);
					ret.add(buildSvc);
				}
							
			}
			else if (ps.getServiceType() == ServiceType.SCM) {
				ScmService scmSvc = new ScmService(p, ps);
				scmSvc.setActivated(true);
				ret.add(scmSvc);
			}

		}

		return ret;
	}

}
