/* Stand-in for WTP's org.eclipse.wst.server.core.model.LaunchableAdapterDelegate: turns a module artifact on
   a server into something a client can launch (extension point org.eclipse.wst.server.core.launchableAdapters). */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;

public abstract class LaunchableAdapterDelegate {

    public abstract Object getLaunchable( IServer server, IModuleArtifact moduleArtifact ) throws CoreException;
}
