/* Stand-in for EGit's org.eclipse.egit.core.IteratorService: the working tree iterator to diff a repository's index against. */
package org.eclipse.egit.core;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.WorkingTreeIterator;

public class IteratorService
{
    public static WorkingTreeIterator createInitialIterator( Repository repository )
    {
        if( repository.isBare() )
        {
            return null;
        }
        return new FileTreeIterator( repository );
    }
}
