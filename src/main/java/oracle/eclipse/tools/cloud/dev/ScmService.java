/*
 * Source-control service of a cloud project that owns one GitRepos list, created with the service
 * and bound to it.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.profile.domain.project.ProjectService;

public class ScmService extends CloudProjectService {

	GitRepos gitRepos = new GitRepos(this);

	public ScmService( CloudProject cp, ProjectService ps) {
		super( cp, ps);
	}
	
    public GitRepos gitRepos() {
        return this.gitRepos;
    }	
}
