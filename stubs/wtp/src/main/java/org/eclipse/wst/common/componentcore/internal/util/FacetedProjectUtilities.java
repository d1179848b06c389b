/* Stand-in for WTP's org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities: facet
   look-ups on a project by facet id. */
package org.eclipse.wst.common.componentcore.internal.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class FacetedProjectUtilities {

    private FacetedProjectUtilities() {
    }

    public static IProjectFacetVersion getProjectFacetVersion( final IProject project, final String facetId ) {
        try {
            final IFacetedProject fp = ProjectFacetsManager.create( project );
            return fp == null ? null : fp.getProjectFacetVersion( ProjectFacetsManager.getProjectFacet( facetId ) );
        }
        catch( CoreException e ) {
            return null;
        }
    }

    public static boolean isProjectOfType( final IProject project, final String facetId ) {
        return getProjectFacetVersion( project, facetId ) != null;
    }
}
