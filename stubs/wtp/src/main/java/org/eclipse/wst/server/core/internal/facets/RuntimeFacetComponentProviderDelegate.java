/* Stand-in for WTP's org.eclipse.wst.server.core.internal.facets.RuntimeFacetComponentProviderDelegate: adds
   runtime components to the facet runtime of a server runtime (extension point
   org.eclipse.wst.server.core.runtimeFacetComponentProviders, attributes id, runtimeTypeIds, class). */
package org.eclipse.wst.server.core.internal.facets;

import java.util.List;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.server.core.IRuntime;

public abstract class RuntimeFacetComponentProviderDelegate {

    public abstract List<IRuntimeComponent> getRuntimeComponents( IRuntime runtime );
}
