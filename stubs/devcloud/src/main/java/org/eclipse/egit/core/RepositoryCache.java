/* Stand-in for EGit's org.eclipse.egit.core.RepositoryCache: one open JGit repository per .git directory. */
package org.eclipse.egit.core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

public class RepositoryCache
{
    private final Map<File, Repository> repositories = new HashMap<File, Repository>();

    public synchronized Repository lookupRepository( File gitDir ) throws IOException
    {
        File key = gitDir.getCanonicalFile();
        Repository repo = repositories.get( key );
        if( repo == null || !repo.getDirectory().exists() )
        {
            repo = new FileRepositoryBuilder().setGitDir( key ).setMustExist( true ).build();
            // The cache keeps a strong reference to each repository it opens, so no entry is ever
            // dropped while the cache lives, unlike EGit, which holds its cached repositories
            // through weak references.
            repositories.put( key, repo );
        }
        return repo;
    }
}
