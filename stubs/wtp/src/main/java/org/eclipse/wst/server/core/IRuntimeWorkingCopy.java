/* Stand-in for WTP's org.eclipse.wst.server.core.IRuntimeWorkingCopy: an editable copy of a runtime, saved
   into the registry (and the workspace metadata) by save. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeWorkingCopy extends IRuntime {

    void setName( String name );

    void setLocation( IPath path );

    IRuntime getOriginal();

    IRuntime save( boolean force, IProgressMonitor monitor ) throws CoreException;
}
