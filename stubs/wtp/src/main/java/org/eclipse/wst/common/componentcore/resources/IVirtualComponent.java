/* Stand-in for WTP's org.eclipse.wst.common.componentcore.resources.IVirtualComponent: the deployable view of
   a project (its resource folders mapped to deploy paths, its references, its properties). */
package org.eclipse.wst.common.componentcore.resources;

import java.util.Properties;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {

    String getName();

    IProject getProject();

    boolean isBinary();

    IVirtualReference[] getReferences();

    Properties getMetaProperties();
}
