/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener: told of faceted
   project changes; registered through the extension point org.eclipse.wst.common.project.facet.core.listeners
   (element listener, attributes class and eventTypes). */
package org.eclipse.wst.common.project.facet.core.events;

public interface IFacetedProjectListener {

    void handleEvent( IFacetedProjectEvent event );
}
