/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.repository.tree.RepositoryTreeNodeType: kinds of Git Repositories view nodes. */
package org.eclipse.egit.ui.internal.repository.tree;

public enum RepositoryTreeNodeType
{
    REPO, SUBMODULES
}
