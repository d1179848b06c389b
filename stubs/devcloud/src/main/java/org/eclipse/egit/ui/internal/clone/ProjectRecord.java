/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.clone.ProjectRecord: a project description file found in a repository. */
package org.eclipse.egit.ui.internal.clone;

import java.io.File;

public class ProjectRecord
{
    public ProjectRecord( File projectSystemFile )
    {
    }
}
