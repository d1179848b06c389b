/* Stand-in for JST's org.eclipse.jst.j2ee.model.ModelProviderManager: the descriptor model of a web project
   (its WEB-INF/web.xml as a WebApp); null for other projects. */
package org.eclipse.jst.j2ee.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.j2ee.model.internal.WebAppModelProvider;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;

public class ModelProviderManager {

    public static IModelProvider getModelProvider( final IProject project ) {
        if( project == null || !project.isAccessible() || !FacetedProjectUtilities.isProjectOfType( project, "jst.web" ) ) {
            return null;
        }
        return new WebAppModelProvider( project );
    }
}
