/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.dialogs.CommitMessageComponentStateManager: the saved commit dialog state of a
   repository. */
package org.eclipse.egit.ui.internal.dialogs;

import org.eclipse.jgit.lib.Repository;

public class CommitMessageComponentStateManager
{
    public static void deleteState( Repository repository )
    {
        // no commit dialog runs here, so no state is ever saved
    }
}
