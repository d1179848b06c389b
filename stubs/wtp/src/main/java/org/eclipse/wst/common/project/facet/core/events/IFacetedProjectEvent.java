/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent: a change of a faceted project. */
package org.eclipse.wst.common.project.facet.core.events;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public interface IFacetedProjectEvent {

    enum Type {
        PROJECT_MODIFIED,
        POST_INSTALL,
        POST_UNINSTALL,
        TARGETED_RUNTIMES_CHANGED,
        PRIMARY_RUNTIME_CHANGED
    }

    Type getType();

    IFacetedProject getProject();
}
