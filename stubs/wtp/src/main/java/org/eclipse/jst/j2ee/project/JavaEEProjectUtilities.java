/* Stand-in for JST's org.eclipse.jst.j2ee.project.JavaEEProjectUtilities: the kind of a Java EE project, by facet. */
package org.eclipse.jst.j2ee.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;

public class JavaEEProjectUtilities {

    public static boolean isEARProject( final IProject project ) {
        return FacetedProjectUtilities.isProjectOfType( project, "jst.ear" );
    }

    public static boolean isDynamicWebProject( final IProject project ) {
        return FacetedProjectUtilities.isProjectOfType( project, "jst.web" );
    }

    public static boolean isEJBProject( final IProject project ) {
        return FacetedProjectUtilities.isProjectOfType( project, "jst.ejb" );
    }

    public static boolean isUtilityProject( final IProject project ) {
        return FacetedProjectUtilities.isProjectOfType( project, "jst.utility" );
    }
}
