/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.repository.tree.RepositoryTreeNode: a node of the Git Repositories view. */
package org.eclipse.egit.ui.internal.repository.tree;

import org.eclipse.jgit.lib.Repository;

/**
 * Without equals, nodes compare by identity; EGit's nodes are equal by type and repository.
 */
public class RepositoryTreeNode
{
    private final RepositoryTreeNode parent;
    private final RepositoryTreeNodeType type;
    private final Repository repository;

    public RepositoryTreeNode( RepositoryTreeNode parent, RepositoryTreeNodeType type, Repository repository )
    {
        this.parent = parent;
        this.type = type;
        this.repository = repository;
    }

    public RepositoryTreeNode getParent()
    {
        return parent;
    }

    public RepositoryTreeNodeType getType()
    {
        return type;
    }

    public Repository getRepository()
    {
        return repository;
    }
}
