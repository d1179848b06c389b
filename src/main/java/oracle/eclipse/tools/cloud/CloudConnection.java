/*
 * Pairs a cloud profile with its CloudServices and manages the profile's life outside the model.
 * update pushes new settings into the existing profile and saves it and its password. It then
 * refreshes every server runtime tied to the profile and clears the services. remove tears the
 * connection down in a fixed order: first Dev Cloud task, Git and build repositories, then the
 * password, servers and runtimes, the global registration, the profile entry in its parent list,
 * and finally the services.
 */
package oracle.eclipse.tools.cloud;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.internal.GitCommitUtil;
import oracle.eclipse.tools.cloud.internal.DataCenters;
import oracle.eclipse.tools.cloud.profile.ConnectionState;
import oracle.eclipse.tools.cloud.profile.ICloudConnections;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.JavaServiceDesc;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;
import oracle.eclipse.tools.cloud.server.internal.NuviaqToolsFactory;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.ui.Activator;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryNode;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.ui.BuildsUi;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.internal.tasks.ui.actions.DeleteTaskRepositoryAction;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.sapphire.ElementList;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;

/**
 * Structure that couples a {@link ICloudProfile} with services.
 */
public final class CloudConnection {

	private final ICloudProfile profile;
	private final CloudServices services = new CloudServices( this );
	private String myServicesUrl;
	private ConnectionState connectionState;

	public CloudConnection( final ICloudProfile profile ) {
		this.profile = profile;
	}

	public ICloudProfile profile() {
		return this.profile;
	}

	public void update( final ICloudProfile newProfile ) {
		// Values are copied into the existing profile object instead of replacing it, so holders
		// of this profile see the new settings.
		this.profile.copy( newProfile );

		try {
			this.profile.resource().save();
		}
		catch( final Exception e ) {
			CloudPlugin.log( e );
		}

		// The password goes to secure storage apart from the resource save; saveSecurePassword
		// skips it when the cloud.deployment.password system property is set.
		CloudProfileUtils.saveSecurePassword( this.profile, this.profile.getPassword().content() );

		// Servers are matched by the new profile's id. For each, the cached tools of its runtime
		// are disposed and the runtime is re-saved. A CoreException on one server is logged, so
		// the rest are still processed.
		for( final IServer s : CloudProfileUtils.findServersForProfile( newProfile.getId().content() ) ) {
			final IRuntime rt = s.getRuntime();

			try {
				final OracleCloudRuntime crt = rt.getAdapter( OracleCloudRuntime.class );
				NuviaqToolsFactory.getInstance().dispose( crt );
				final IProgressMonitor monitor = new NullProgressMonitor();
				rt.createWorkingCopy().save( true, monitor );
			}
			catch( final CoreException e ) {
				CloudPlugin.log( e );
			}
		}

		this.services.clear();
	}

	public String name() {
		return this.profile.getConnectionName().content();
	}

	public CloudServices services() {
		return this.services;
	}

	public void setMyServicesUrl( final String url ) {
		this.myServicesUrl = url;
	}

	/**
	 * The "My Services" page that service discovery reported, or else the global dashboard.
	 */
	public List<String> getCloudPortalUrls() {
		return Collections.singletonList( this.myServicesUrl != null ? this.myServicesUrl : DataCenters.GLOBAL_DASH_BOARD_URL );
	}

	public void setConnectionState( final ConnectionState state ) {
		this.connectionState = state;
	}

	/**
	 * The REST end point of the connection's Java service, ending in "/", or null when there is none.
	 */
	public String getJcsSxAdminUrl() {
		for( CloudService service : this.services.content() ) {
			if( service instanceof JavaServiceDesc && service.getRestUrl() != null ) {
				final String url = service.getRestUrl();
				return url.endsWith( "/" ) ? url : url + "/";
			}
		}
		return null;
	}

	/**
	 * The connection's storage service, or null when it has none.
	 */
	public StorageServiceDesc getStorageService( final IProgressMonitor monitor ) {
		for( CloudService service : this.services.content() ) {
			if( service instanceof StorageServiceDesc ) {
				return (StorageServiceDesc) service;
			}
		}
		return null;
	}

	public void remove() {
		// If Git deactivation refuses, remove returns at once and the profile, servers and
		// services stay as they were, though matching task repositories are already deleted.
		if (! deleteDevCloudRepositories(profile)) return;
		
		this.profile.setPassword( null );
		CloudProfileUtils.saveSecurePassword( this.profile, null );
		
		CloudProfileUtils.removeServersFor( this.profile );
		OracleCloudTools.remove( this );
		
		// The parent element is the ICloudConnections container; removing the profile from its
		// list and saving that container persists the removal.
		final ICloudConnections conn = (ICloudConnections) this.profile.parent().element();
		final ElementList<ICloudProfile> profiles = conn.getConnections();
		profiles.remove( this.profile );
		try {
			conn.resource().save();
		}
		catch( final Exception e ) {
			CloudPlugin.log( e );
		}

		this.services.dispose();
	}
		
	/**
	 * Returns false only when a Git repository refuses deactivation; build server removal is
	 * scheduled on the UI thread and may finish after this has returned true.
	 */
	private boolean deleteDevCloudRepositories(ICloudProfile profile) {
		String dcsProjBaseUrl = profile.getDevCloudBaseUrl().content();

		Iterator iterator = TasksUiPlugin.getRepositoryManager()
				.getAllRepositories().iterator();
		while (iterator.hasNext()) {
			TaskRepository taskRepo = (TaskRepository) iterator.next();
			if (taskRepo.getUrl().startsWith(dcsProjBaseUrl)) {
				DeleteTaskRepositoryAction.run(taskRepo);
			}
		}

		RepositoryUtil util = Activator.getDefault()
				.getRepositoryUtil();
		Iterator configuredIterator = util.getConfiguredRepositories()
				.iterator();
		// Only configured Git repositories with a remote under the base URL are passed to
		// deactivation; an exception for one repository is printed and the loop moves on.
		while (configuredIterator.hasNext()) {
			String s = (String) configuredIterator.next();
			try {
				Repository repo = DevCloudCore.findRepository(new File(s));
				if (!hasRemoteUnder(repo, dcsProjBaseUrl))
					continue;
				RepositoryNode gitLocal = new RepositoryNode(null, repo);

				if (gitLocal != null) {
					boolean b = GitCommitUtil.deactivateGitRepo(gitLocal, null);
					if (!b)
						return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A one-element array lets the anonymous job below read the server chosen here; only the
		// first build server whose URL starts with the base URL is removed.
		final IBuildServer[] buildServerToDelete = new IBuildServer[1];
		//remove build server also
		final List<IBuildServer> buildServers =
				BuildsUi.getModel().getServers();
		for (IBuildServer buildServer: buildServers){
			if (buildServer.getUrl().startsWith(dcsProjBaseUrl)) {
				buildServerToDelete[0] = buildServer;
				break;
			}
		}
		
		if (buildServerToDelete[0] != null) {
			Job job = new UIJob("Delete build server") {

				@Override
				public IStatus runInUIThread(
						IProgressMonitor monitor) {
					buildServers.remove(buildServerToDelete[0]);
			
						try {
							BuildsUiInternal.save();
						} catch (IOException e) {
							CloudPlugin.log(e);
						}
					
					return Status.OK_STATUS;
				}
			};

			job.schedule();
		}
		
		return true;
	}

	// A clone's remote URL carries the user (user@host), so it is compared without it.
	private static boolean hasRemoteUnder(Repository repo, String baseUrl) throws URISyntaxException {
		if (repo == null)
			return false;
		for (String remote : repo.getConfig().getSubsections("remote")) {
			String url = repo.getConfig().getString("remote", remote, "url");
			if (url != null && new URIish(url).setUser(null).setPass(null).toString().startsWith(baseUrl))
				return true;
		}
		return false;
	}
}
