/* Stand-in for WTP's org.eclipse.wst.server.core.IModule: a deployable unit, usually backed by a project. */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

public interface IModule extends IAdaptable {

    String getId();

    String getName();

    IModuleType getModuleType();

    IProject getProject();
}
