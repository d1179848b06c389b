/* Stand-in for WTP's org.eclipse.wst.server.core.IServerWorkingCopy: an editable copy of a server (name,
   host, runtime, attributes, modules), saved into the registry by save. */
package org.eclipse.wst.server.core;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy extends IServer {

    void setName( String name );

    void setHost( String host );

    void setRuntime( IRuntime runtime );

    void setAttribute( String name, String value );

    void setAttribute( String name, int value );

    void setAttribute( String name, boolean value );

    void setAttribute( String name, List<String> value );

    IServer getOriginal();

    void modifyModules( IModule[] add, IModule[] remove, IProgressMonitor monitor ) throws CoreException;

    IServer save( boolean force, IProgressMonitor monitor ) throws CoreException;
}
