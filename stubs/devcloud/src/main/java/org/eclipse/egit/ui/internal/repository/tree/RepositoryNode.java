/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.repository.tree.RepositoryNode: the node of one repository. */
package org.eclipse.egit.ui.internal.repository.tree;

import org.eclipse.jgit.lib.Repository;

public class RepositoryNode extends RepositoryTreeNode
{
    public RepositoryNode( RepositoryTreeNode parent, Repository repository )
    {
        super( parent, RepositoryTreeNodeType.REPO, repository );
    }
}
