/* Stand-in for JST's org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants: the Java EE module facet ids. */
package org.eclipse.jst.j2ee.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface IJ2EEFacetConstants {

    String ENTERPRISE_APPLICATION = "jst.ear";
    String DYNAMIC_WEB = "jst.web";
    String EJB = "jst.ejb";
    String UTILITY = "jst.utility";
    String APPLICATION_CLIENT = "jst.appclient";
    String JCA = "jst.connector";

    IProjectFacet ENTERPRISE_APPLICATION_FACET = ProjectFacetsManager.getProjectFacet( ENTERPRISE_APPLICATION );
    IProjectFacet DYNAMIC_WEB_FACET = ProjectFacetsManager.getProjectFacet( DYNAMIC_WEB );
    IProjectFacet EJB_FACET = ProjectFacetsManager.getProjectFacet( EJB );
    IProjectFacet UTILITY_FACET = ProjectFacetsManager.getProjectFacet( UTILITY );
}
