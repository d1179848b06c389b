/* Stand-in for EGit's org.eclipse.egit.core.internal.util.ProjectUtil: finds Eclipse project descriptions (.project) in a folder
   and the workspace project at a location. */
package org.eclipse.egit.core.internal.util;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ProjectUtil
{
    public static boolean findProjectFiles( Collection<File> files, File directory, boolean searchNested, IProgressMonitor monitor )
    {
        if( monitor.isCanceled() )
        {
            return false;
        }
        File[] contents = directory.listFiles();
        if( contents == null )
        {
            return false;
        }
        boolean found = false;
        for( File f : contents )
        {
            if( f.isFile() && f.getName().equals( IProjectDescription.DESCRIPTION_FILE_NAME ) )
            {
                files.add( f );
                found = true;
                if( !searchNested )
                {
                    return true;
                }
            }
        }
        for( File f : contents )
        {
            if( f.isDirectory() && !f.getName().equals( ".git" ) && !f.getName().equals( ".metadata" ) )
            {
                // No record of visited directories is kept, so a linked folder that leads back to
                // an ancestor is walked again, unlike EGit, which skips directories whose
                // canonical path it has already seen.
                found |= findProjectFiles( files, f, searchNested, monitor );
            }
        }
        return found;
    }

    public static IContainer findProjectOrWorkspaceRoot( File file )
    {
        IPath dir = new Path( ( file.isFile() ? file.getParentFile() : file ).getAbsolutePath() );
        for( IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            if( p.getLocation() != null && p.getLocation().equals( dir ) )
            {
                return p;
            }
        }
        return ResourcesPlugin.getWorkspace().getRoot();
    }
}
