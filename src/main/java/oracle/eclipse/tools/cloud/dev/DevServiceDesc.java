/*
 * Describes one developer cloud service of a connection: its portal URL, its project list and its
 * profile. It also finds the locally configured build servers, task repositories and Git clones
 * that belong to the service, by matching their URLs against the service URL as a prefix. Equality
 * rests on the profile instance and the service URL.
 */
package oracle.eclipse.tools.cloud.dev;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.ui.Activator;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.mylyn.tasks.core.IRepositoryManager;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.sapphire.ImageData;

public class DevServiceDesc extends CloudService {
	private static final ImageData IMG_DEVELOPER_SERVICE = ImageData
			.readFromClassLoader(DevServiceDesc.class,
					"images/DeveloperService.png").required();
	private final String url;

	ICloudProfile devProfile = null;
	/**
	 * Created in a field initializer, before the constructor sets devProfile; the project list
	 * keeps this descriptor and reads the profile through it only later.
	 */
	DevCloudProjects devCloudProjects = new DevCloudProjects(this);

	boolean isInternal = false;
	private boolean isShowAllProject = false;

	public DevServiceDesc(CloudConnection connection, String name,
			Map<String, String> urls) {
		super(connection, name, urls);

		// The service URL is the "APP" entry of the URL map and may be null, in which case
		// getDevServiceUrl derives one from the profile.
		this.url = this.urls.get("APP");
		this.devProfile = connection.profile();
		this.setActivated(true);

	}

	public ImageData getImage() {
		return IMG_DEVELOPER_SERVICE;
	}

	@Override
	public String getTypeLabel() {
		return "Developer";
	}

	public int getCategory() {
		return 10;
	}

	public String getWebPortalUrl() {
		return this.url;
	}

	@Override
	public String getRestUrl() {
		return this.url;
	}

	public ICloudProfile devCloudProfile() {
		return this.devProfile;
	}

	public DevCloudProjects cloudProjects() {
		return this.devCloudProjects;
	}

	public CloudProject project(String name) {
		// Linear search over the already loaded project list by name; returns null when no project
		// matches.
		for (CloudProject project : devCloudProjects.content()) {
			if (project.name().equals(name)) {
				return project;
			}
		}
		return null;
	}

	List<IBuildServer> getBuildServers() {
		String url = getDevServiceUrl();

		List<IBuildServer> buildServers = new ArrayList<IBuildServer>();
		List<IBuildServer> servers = BuildsUiInternal.getModel().getServers();
		for (IBuildServer s : servers) {
			String theUrl = s.getUrl();
			// Prefix match, so any server whose URL lies under the service URL counts as belonging
			// to it.
			if (theUrl.startsWith(url)) {
				buildServers.add(s);
			}
		}
		return buildServers;
	}

	List<TaskRepository> getTaskRepositories() {
		String url = getDevServiceUrl();

		List<TaskRepository> ret = new ArrayList<TaskRepository>();
		IRepositoryManager repoMgr = TasksUi.getRepositoryManager();
		for (TaskRepository repo : repoMgr.getAllRepositories()) {
			String taskRepoUrl = repo.getUrl();
			if (taskRepoUrl.startsWith(url)) {
				ret.add(repo);
			}

		}
		return ret;
	}

	List<FileRepository> getLocalGitRepositories() {
		String url = getDevServiceUrl();

		List<FileRepository> ret = new ArrayList<FileRepository>();
		RepositoryUtil util = Activator.getDefault().getRepositoryUtil();
		for (String s : util.getConfiguredRepositories()) {
			FileRepository repo = null;
			try {
				repo = new FileRepository(s);
				RemoteConfig rc = new RemoteConfig(repo.getConfig(), "origin");
				List<URIish> uris = rc.getURIs();
				if (uris.size() > 0) {
					URIish uri = (uris.get(0)).setUser(null);
					if (uri.toString().startsWith(url)) {
						ret.add(repo);
						repo = null;
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (repo != null) {
					repo.close();
				}
			}
		}
		return ret;
	}

	public String getDevServiceUrl() {
		if (getRestUrl() != null) {
			return getRestUrl();
		}
		String baseUrl = this.devProfile.getDevCloudBaseUrl()
				.content();
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + '/';
		}
		String dcsServiceId = null;
		if (!isInternal()) {
			dcsServiceId = getName().toLowerCase() + "-"
					+ this.devProfile.getIdentityDomain().content();
		}
		else {
			dcsServiceId = this.devProfile.getIdentityDomain()
					.content();
		}
		String devCloudServiceUrl = baseUrl + dcsServiceId;

		return devCloudServiceUrl;
	}

	public boolean isInternal() {
		return isInternal;
	}

	public void setInternal(boolean val) {
		isInternal = val;
	}

	public boolean getShowAllProjects() {
		return isShowAllProject;
	}

	public void setShowAllProjects(boolean val) {
		isShowAllProject = val;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DevServiceDesc) {
			if (this == obj) {
				return true;
			}
			DevServiceDesc otherSvc = (DevServiceDesc) obj;
			// Profiles are compared by reference and URLs by value.
			if (this.devProfile != otherSvc.devProfile) {
				return false;
			}
			if (this.url == null ? otherSvc.url != null : !this.url.equals(otherSvc.url)) {
				return false;
			}

			return true;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		if (this.devProfile != null) {
			return this.url != null ? this.url.hashCode() : 0;
		}
		return super.hashCode();
	}
}
