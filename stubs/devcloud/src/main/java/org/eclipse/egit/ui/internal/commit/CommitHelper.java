/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.commit.CommitHelper: whether the repository's state allows a commit. */
package org.eclipse.egit.ui.internal.commit;

import org.eclipse.jgit.lib.Repository;

public class CommitHelper
{
    private final Repository repository;

    public CommitHelper( Repository repository )
    {
        this.repository = repository;
    }

    public boolean canCommit()
    {
        return repository.getRepositoryState().canCommit();
    }
}
