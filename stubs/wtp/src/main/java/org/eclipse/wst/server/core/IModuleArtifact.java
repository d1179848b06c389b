/* Stand-in for WTP's org.eclipse.wst.server.core.IModuleArtifact: something in a module that can be run on a server. */
package org.eclipse.wst.server.core;

public interface IModuleArtifact {

    IModule getModule();
}
