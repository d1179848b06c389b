/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion. */
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponentVersion {

    IRuntimeComponentType getRuntimeComponentType();

    String getVersionString();
}
