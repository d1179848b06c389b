/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.runtime.IRuntime: the facet-side view of a
   server runtime (its name is the server runtime's id). */
package org.eclipse.wst.common.project.facet.core.runtime;

import java.util.List;

public interface IRuntime {

    String getName();

    List<IRuntimeComponent> getRuntimeComponents();
}
