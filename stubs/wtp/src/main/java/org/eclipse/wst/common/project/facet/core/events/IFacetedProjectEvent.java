/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent: a change of a faceted project. */
package org.eclipse.wst.common.project.facet.core.events;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public interface IFacetedProjectEvent {

    enum Type {
        PROJECT_MODIFIED,
        POST_INSTALL,
        TARGETED_RUNTIMES_CHANGED
    }

    Type getType();

    IFacetedProject getProject();
}
