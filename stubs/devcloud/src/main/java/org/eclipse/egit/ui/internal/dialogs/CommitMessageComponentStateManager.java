/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.dialogs.CommitMessageComponentStateManager: the saved commit dialog state of a
   repository (kept in the instance preferences of org.eclipse.egit.ui). */
package org.eclipse.egit.ui.internal.dialogs;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jgit.lib.Repository;

public class CommitMessageComponentStateManager
{
    public static void deleteState( Repository repository )
    {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode( "org.eclipse.egit.ui" );
        String key = repository.getDirectory().getAbsolutePath();
        prefs.remove( key + "commitMessage" );
        prefs.remove( key + "author" );
        prefs.remove( key + "committer" );
        prefs.remove( key + "amend" );
    }
}
