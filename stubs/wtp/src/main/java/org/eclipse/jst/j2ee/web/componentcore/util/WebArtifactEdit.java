/* Stand-in for JST's org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit: the web module of a project
   (null for a project without the jst.web facet) and the workspace path of its WEB-INF/web.xml. */
package org.eclipse.jst.j2ee.web.componentcore.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;

public class WebArtifactEdit {

    private final IProject project;

    private WebArtifactEdit( final IProject project ) {
        this.project = project;
    }

    public static WebArtifactEdit getWebArtifactEditForRead( final IProject project ) {
        if( project == null || !project.isAccessible() || !FacetedProjectUtilities.isProjectOfType( project, "jst.web" ) ) {
            return null;
        }
        return new WebArtifactEdit( project );
    }

    public IPath getDeploymentDescriptorPath() {
        return new VirtualComponent( this.project ).findFile( new Path( "WEB-INF/web.xml" ) ).getFullPath();
    }

    /** Releases the edit; the stand-in holds no model to release. */
    public void dispose() {
    }
}
