/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.clone.ProjectRecord: a project description file found in a repository. */
package org.eclipse.egit.ui.internal.clone;

import java.io.File;

public class ProjectRecord
{
    private final File projectSystemFile;

    public ProjectRecord( File projectSystemFile )
    {
        this.projectSystemFile = projectSystemFile;
    }

    public File getProjectSystemFile()
    {
        return projectSystemFile;
    }

    public String getProjectName()
    {
        return projectSystemFile.getParentFile().getName();
    }

    @Override
    public String toString()
    {
        return getProjectName();
    }
}
