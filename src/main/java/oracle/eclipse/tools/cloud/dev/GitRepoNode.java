/*
 * Represents one Git repository of a cloud project's source control service in the tree. Its
 * activation state is not stored but derived from whether a local clone exists. It builds the
 * matching repository tree node on first use and caches it until reset is called.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.scm.domain.ScmRepository;

import java.io.File;

import oracle.eclipse.tools.cloud.ActivationStateFilter;

import org.eclipse.jgit.lib.Repository;

public class GitRepoNode implements ActivationStateFilter {

	private CloudProjectService cloudProjectService = null;
	private CloudRepositoryNode repositoryNode = null;
	private ScmRepository scmRepository = null;
	private boolean isCloned = false;
	
	private ProjectSolutions projectSolution = null;
	
	public GitRepoNode(CloudProjectService cps, ScmRepository scmRepo) {
		this.cloudProjectService = cps;
		this.scmRepository = scmRepo;
		// Each node owns its solutions list, which receives this node.
		projectSolution = new ProjectSolutions(this);
	}
	
	public ProjectSolutions getProjectSolutions() {
		return projectSolution;
	}
	

	public boolean isCloned() {
		// When no local root is known, the previously computed value is returned unchanged, which
		// is initially false.
		File localGitRoot = DevCloudCore.getLocalGitRoot(this);
		if (localGitRoot != null) {
			// A clone counts only if a repository is found for the .git folder under the local
			// root.
			File gitDir = new File(localGitRoot, ".git");
			Repository repo = DevCloudCore.findRepository(gitDir);
			isCloned = (repo != null);
		}
		return isCloned;
	}

	public String getLabel() {
		return "Git repo [" + scmRepository.getName() + "]";
	}

	public CloudProjectService getCloudProjectService() {
		return cloudProjectService;
	}

	public String getUrl() {
		return scmRepository.getUrl();
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((cloudProjectService == null) ? 0 : cloudProjectService.hashCode());
        result = prime * result + ((scmRepository == null) ? 0 : scmRepository.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        GitRepoNode other = (GitRepoNode) obj;
        if (cloudProjectService == null) {
            if (other.cloudProjectService != null) return false;
        }
        else if (!cloudProjectService.equals(other.cloudProjectService)) return false;
        if (scmRepository == null) {
            if (other.scmRepository != null) return false;
        }
        else if (!scmRepository.equals(other.scmRepository)) return false;
        return true;
    }

	public CloudRepositoryNode getRepositoryNode() {
		// Built on the first request and reused after that; reset clears it so the next call
		// builds a fresh node.
		if (repositoryNode == null) {
			repositoryNode = DevCloudCore.createRepositoryNode(this);
		}
		return repositoryNode;
	}

	public void reset() {
		repositoryNode = null;
	}

	@Override
	public boolean isActivated() {
		return isCloned();
	}

	@Override
	public void setActivated(boolean val) {
		// not supported
	}
}
