package oracle.eclipse.tools.cloud.apaas;

import java.util.List;

/**
 * The list of applications that the Application Container service returns.
 */
public class Applications {
	private List<Application> applications;

	public List<Application> getApplications() {
		return applications;
	}
	public void setApplications(List<Application> applications) {
		this.applications = applications;
	}
}
