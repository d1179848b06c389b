/*
 * Loads one cloud project's Git repositories as GitRepoNode objects. read() takes the profile and
 * project service from the ScmService held here and asks DevCloudCore for the repositories. Each
 * repository becomes one node that shares this same ScmService.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.scm.domain.ScmRepository;

import java.util.List;

import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.sapphire.util.ListFactory;

public class GitRepos extends RemoteData<List<GitRepoNode>> {

	ScmService scmService;

	public GitRepos(ScmService scmService) {
		super("Git repositories");
		this.scmService = scmService;
	}

	public ScmService scmService() {
		return this.scmService;
	}

	@Override
	protected List<GitRepoNode> read() throws Exception {
		ListFactory<GitRepoNode> ret = ListFactory.start();
		ICloudProfile profile = scmService.getCloudProject().getProfile();
		for (ScmRepository scmRepo : DevCloudCore.getGitRepositories(profile, scmService.getProjectService())) {
			ret.add(new GitRepoNode(scmService, scmRepo));
		}

		return ret.result();
	}
}
