/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType: a kind of runtime
   component, declared through org.eclipse.wst.common.project.facet.core.runtimes (runtime-component-type). */
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponentType {

    String getId();

    IRuntimeComponentVersion getVersion( String version );
}
