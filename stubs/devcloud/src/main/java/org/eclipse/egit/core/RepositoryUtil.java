/* Stand-in for EGit's org.eclipse.egit.core.RepositoryUtil: the list of configured Git repositories (the Git Repositories view),
   kept in the instance preferences of org.eclipse.egit.core. */
package org.eclipse.egit.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jgit.lib.RepositoryCache.FileKey;
import org.eclipse.jgit.util.FS;
import org.osgi.service.prefs.BackingStoreException;

public class RepositoryUtil
{
    private static final String KEY = "GitRepositoriesView.GitDirectories";

    private IEclipsePreferences prefs()
    {
        return InstanceScope.INSTANCE.getNode( Activator.getPluginId() );
    }

    private Set<String> read()
    {
        Set<String> ret = new LinkedHashSet<String>();
        for( String s : prefs().get( KEY, "" ).split( File.pathSeparator ) )
        {
            if( s.length() > 0 )
            {
                ret.add( s );
            }
        }
        return ret;
    }

    private void write( Set<String> dirs )
    {
        prefs().put( KEY, String.join( File.pathSeparator, dirs ) );
        try
        {
            prefs().flush();
        }
        catch( BackingStoreException e )
        {
            // A failed flush of the preferences is thrown here as an unchecked exception out of
            // the add or remove call, unlike EGit, which logs the failure and carries on.
            throw new IllegalStateException( e );
        }
    }

    public synchronized List<String> getConfiguredRepositories()
    {
        return new ArrayList<String>( read() );
    }

    public synchronized boolean addConfiguredRepository( File gitDir ) throws IllegalArgumentException
    {
        if( !FileKey.isGitRepository( gitDir, FS.DETECTED ) )
        {
            throw new IllegalArgumentException( gitDir + " is not a Git repository" );
        }
        String path;
        try
        {
            path = gitDir.getCanonicalPath();
        }
        catch( IOException e )
        {
            path = gitDir.getAbsolutePath();
        }
        Set<String> dirs = read();
        boolean added = dirs.add( path );
        write( dirs );
        return added;
    }

    public synchronized boolean removeDir( File gitDir )
    {
        Set<String> dirs = read();
        boolean removed = dirs.remove( gitDir.getAbsolutePath() );
        try
        {
            removed |= dirs.remove( gitDir.getCanonicalPath() );
        }
        catch( IOException e )
        {
            // only the absolute path is known
        }
        write( dirs );
        return removed;
    }
}
