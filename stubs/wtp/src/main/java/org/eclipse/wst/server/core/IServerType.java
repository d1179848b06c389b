/* Stand-in for WTP's org.eclipse.wst.server.core.IServerType: a server type registered through the
   extension point org.eclipse.wst.server.core.serverTypes. */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerType {

    String getId();

    String getName();

    IRuntimeType getRuntimeType();

    IServerWorkingCopy createServer( String id, IFile file, IProgressMonitor monitor ) throws CoreException;
}
