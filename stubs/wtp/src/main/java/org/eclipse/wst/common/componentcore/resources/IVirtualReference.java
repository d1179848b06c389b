/* Stand-in for WTP's org.eclipse.wst.common.componentcore.resources.IVirtualReference: a component's reference
   to another project's component or to an archive. */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.IPath;

public interface IVirtualReference {

    int DEPENDENCY_TYPE_USES = 0;
    int DEPENDENCY_TYPE_CONSUMES = 1;

    IVirtualComponent getReferencedComponent();

    int getDependencyType();

    IPath getRuntimePath();

    String getArchiveName();
}
