/* Stand-in for JST's org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants: the Java EE module facet ids. */
package org.eclipse.jst.j2ee.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface IJ2EEFacetConstants {

    String ENTERPRISE_APPLICATION = "jst.ear";
    String DYNAMIC_WEB = "jst.web";
    String EJB = "jst.ejb";

    IProjectFacet DYNAMIC_WEB_FACET = ProjectFacetsManager.getProjectFacet( DYNAMIC_WEB );
    IProjectFacet EJB_FACET = ProjectFacetsManager.getProjectFacet( EJB );
}
