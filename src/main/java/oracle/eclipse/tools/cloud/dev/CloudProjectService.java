/*
 * Wraps one service of a cloud project together with its owning project and an activation flag.
 * Instances sort by a fixed service-type priority, so source control comes first and unlisted
 * types come last. Two wrappers count as equal when they share the project identifier, the service
 * URL and the profile user.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.cloud.domain.ServiceType;
import com.tasktop.c2c.server.profile.domain.project.ProjectService;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.cloud.ActivationStateFilter;

public class CloudProjectService implements Comparable<CloudProjectService>, ActivationStateFilter {
	
	CloudProject cp = null;
	ProjectService ps = null;

	boolean isActivated = false;
	/**
	 * Sort rank per service type, where lower ranks sort first; a type with no entry here ranks
	 * 999 in compareTo.
	 */
	private static Map<ServiceType, Integer> priorityMap = new HashMap<>();
	static {
		priorityMap.put(ServiceType.SCM, 1);
		priorityMap.put(ServiceType.TASKS, 2);
		priorityMap.put(ServiceType.BUILD, 3);
		priorityMap.put(ServiceType.WIKI, 4);
		priorityMap.put(ServiceType.REVIEWS, 5);
		priorityMap.put(ServiceType.DEPLOYMENT, 6);
	}

	public CloudProjectService(CloudProject cp, ProjectService ps) {
		this.cp = cp;
		this.ps = ps;
	}

	public CloudProject getCloudProject() {
		return cp;
	}

	public ProjectService getProjectService() {
		return ps;
	}

	@Override
	public int compareTo(CloudProjectService o) {
		
		// Example: SCM (1) against BUILD (3) gives 1 - 3 = -2, so SCM sorts first; a type with no
		// entry gets 999 and so follows every listed type.
		int p1 = (priorityMap.get(getProjectService().getServiceType()) != null) ?
				priorityMap.get(getProjectService().getServiceType()) : 999;
		int p2 = (priorityMap.get(o.getProjectService().getServiceType()) != null) ? 
				priorityMap.get(o.getProjectService().getServiceType()) : 999;
		
		return p1 - p2;
	}

	public void setActivated(boolean val) {
		isActivated = val;
	}

	public boolean isActivated() {
		return isActivated;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		if (obj instanceof CloudProjectService) {
			CloudProjectService otherSvc = (CloudProjectService) obj;
			// Equality needs all three keys to match: project identifier, service URL and the
			// profile user's name, so the same service seen under two users stays distinct.
			if (!otherSvc.getCloudProject().getProject().getIdentifier()
					.equals(cp.getProject().getIdentifier())) {
				return false;
			}
			if (!otherSvc.getProjectService().getUrl()
					.equals(getProjectService().getUrl())) {
				return false;
			}
			if (!otherSvc.getCloudProject().getProfile().getUser()
					.content().equals(getCloudProject().getProfile()
					.getUser().content())) {
				return false;
			}
			return true;

		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 17 + (cp != null ? cp.hashCode() : 0);
		hash = hash
				* 31
				+ (ps != null && ps.getUrl() != null ? ps.getUrl().hashCode()
						: 0);

		return hash;
	}

}
