/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent: a component of a runtime. */
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponent {

    IRuntimeComponentType getRuntimeComponentType();

    IRuntimeComponentVersion getRuntimeComponentVersion();
}
