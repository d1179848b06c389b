/* Stand-in for EGit UI's org.eclipse.egit.ui.Activator: the repository list, UI preferences (in memory, remote_connection_timeout
   30 seconds by default) and error reporting to the platform log. */
package org.eclipse.egit.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class Activator
{
    private static final Activator DEFAULT = new Activator();

    private final RepositoryUtil repositoryUtil = new RepositoryUtil();
    /**
     * Held in memory only, so values set here are lost at exit, unlike EGit's persisted plugin
     * preferences.
     */
    private final PreferenceStore preferenceStore = new PreferenceStore();

    private Activator()
    {
        preferenceStore.setDefault( "remote_connection_timeout", 30 );
    }

    public static Activator getDefault()
    {
        return DEFAULT;
    }

    public static String getPluginId()
    {
        return "org.eclipse.egit.ui";
    }

    public RepositoryUtil getRepositoryUtil()
    {
        return repositoryUtil;
    }

    public IPreferenceStore getPreferenceStore()
    {
        return preferenceStore;
    }

    public static IStatus createErrorStatus( String message, Throwable e )
    {
        return new Status( IStatus.ERROR, getPluginId(), message, e );
    }

    public static void logError( String message, Throwable e )
    {
        Platform.getLog( Activator.class ).log( createErrorStatus( message, e ) );
    }

    public static void handleError( String message, Throwable e, boolean show )
    {
        // show is ignored and the error is only logged, whereas EGit also shows it to the user
        // when show is true.
        logError( message, e );
    }
}
