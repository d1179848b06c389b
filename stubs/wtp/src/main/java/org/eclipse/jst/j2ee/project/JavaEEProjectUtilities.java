/* Stand-in for JST's org.eclipse.jst.j2ee.project.JavaEEProjectUtilities: whether a project is an EAR project, by facet. */
package org.eclipse.jst.j2ee.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;

public class JavaEEProjectUtilities {

    public static boolean isEARProject( final IProject project ) {
        return FacetedProjectUtilities.isProjectOfType( project, "jst.ear" );
    }
}
