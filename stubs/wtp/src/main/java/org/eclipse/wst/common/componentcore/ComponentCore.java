/* Stand-in for WTP's org.eclipse.wst.common.componentcore.ComponentCore: the component of a Java EE project
   (one with a .settings/org.eclipse.wst.common.component file or a Java EE module facet). */
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public final class ComponentCore {

    private ComponentCore() {
    }

    public static IVirtualComponent createComponent( final IProject project ) {
        if( project == null || !project.isAccessible() || !VirtualComponent.isModuleCoreProject( project ) ) {
            return null;
        }
        return new VirtualComponent( project );
    }
}
