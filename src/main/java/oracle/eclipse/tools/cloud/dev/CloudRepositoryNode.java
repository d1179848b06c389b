/*
 * Git repository tree node that remembers the cloud repository entry it was built for; it is
 * created with no parent node.
 */
package oracle.eclipse.tools.cloud.dev;

import org.eclipse.egit.ui.internal.repository.tree.RepositoryNode;
import org.eclipse.jgit.lib.Repository;

public class CloudRepositoryNode extends RepositoryNode {
	
	GitRepoNode gitRepoNode = null;
	public CloudRepositoryNode(GitRepoNode gitRepoNode, Repository repository) {
		super(null, repository);
		this.gitRepoNode = gitRepoNode;
	}
	
	public GitRepoNode getGitRepoNode() {
		return gitRepoNode;
	}

}
