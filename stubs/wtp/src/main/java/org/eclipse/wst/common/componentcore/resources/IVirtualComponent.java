/* Stand-in for WTP's org.eclipse.wst.common.componentcore.resources.IVirtualComponent: the deployable view of
   a project (its name, project and references). */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {

    String getName();

    IProject getProject();

    boolean isBinary();

    IVirtualReference[] getReferences();
}
