/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.IProjectFacetVersion: a facet at a version. */
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacetVersion {

    IProjectFacet getProjectFacet();

    String getVersionString();
}
