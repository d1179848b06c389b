/* Stand-in for EGit's org.eclipse.egit.core.Activator: the repository cache and the secure credential store. */
package org.eclipse.egit.core;

import org.eclipse.egit.core.securestorage.EGitSecureStore;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;

public class Activator
{
    /**
     * Created eagerly in this stub; EGit's getDefault gives the instance set when its bundle
     * starts.
     */
    private static final Activator DEFAULT = new Activator();

    private final RepositoryCache repositoryCache = new RepositoryCache();
    private EGitSecureStore secureStore;

    public static Activator getDefault()
    {
        return DEFAULT;
    }

    public static String getPluginId()
    {
        return "org.eclipse.egit.core";
    }

    public RepositoryCache getRepositoryCache()
    {
        return repositoryCache;
    }

    public synchronized EGitSecureStore getSecureStore()
    {
        if( secureStore == null )
        {
            secureStore = new EGitSecureStore( SecurePreferencesFactory.getDefault() );
        }
        return secureStore;
    }
}
