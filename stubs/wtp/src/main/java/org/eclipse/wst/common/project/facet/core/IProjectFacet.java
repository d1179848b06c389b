/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.IProjectFacet: a facet id (jst.web, jst.java, ...). */
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacet {

    String getId();

    IProjectFacetVersion getVersion( String version );
}
