/* Stand-in for WTP's org.eclipse.wst.server.core.model.IURLProvider: the root URL of a module on a server. */
package org.eclipse.wst.server.core.model;

import java.net.URL;

import org.eclipse.wst.server.core.IModule;

public interface IURLProvider {

    URL getModuleRootURL( IModule module );
}
