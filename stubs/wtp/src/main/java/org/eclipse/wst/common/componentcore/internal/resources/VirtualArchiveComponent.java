/* Stand-in for WTP's org.eclipse.wst.common.componentcore.internal.resources.VirtualArchiveComponent: a
   referenced archive (a jar in the workspace or on disk). */
package org.eclipse.wst.common.componentcore.internal.resources;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class VirtualArchiveComponent implements IVirtualComponent {

    private final IProject referencingProject;
    private final String archiveLocation;

    public VirtualArchiveComponent( final IProject referencingProject, final String archiveLocation ) {
        this.referencingProject = referencingProject;
        this.archiveLocation = archiveLocation;
    }

    /** The archive's path: after "lib/" or "var/" of the location, a workspace path or a file system path. */
    public IPath getArchivePath() {
        String loc = this.archiveLocation;
        if( loc.startsWith( "lib/" ) || loc.startsWith( "var/" ) ) {
            loc = loc.substring( 4 );
        }
        return new Path( loc );
    }

    /** The archive on disk, whether its path is a file system path or a workspace path. */
    public File getUnderlyingDiskFile() {
        final IPath path = getArchivePath();
        final File f = path.toFile();
        if( f.exists() ) {
            return f;
        }
        if( path.segmentCount() > 1 ) {
            final IFile wf = ResourcesPlugin.getWorkspace().getRoot().getFile( path );
            if( wf.getLocation() != null ) {
                return wf.getLocation().toFile();
            }
        }
        return f;
    }

    public String getName() {
        return this.archiveLocation;
    }

    public IProject getProject() {
        return this.referencingProject;
    }

    public boolean isBinary() {
        return true;
    }

    public IVirtualReference[] getReferences() {
        return new IVirtualReference[ 0 ];
    }

    @Override
    public String toString() {
        return "VirtualArchiveComponent[" + this.archiveLocation + "]";
    }
}
