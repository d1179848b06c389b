/* Stand-in for WTP's org.eclipse.wst.server.core.IRuntime: a registered server runtime; its behaviour is
   the RuntimeDelegate named by the runtime type's class attribute. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IRuntime extends IAdaptable {

    String getId();

    String getName();

    IRuntimeType getRuntimeType();

    IPath getLocation();

    IRuntimeWorkingCopy createWorkingCopy();

    void delete() throws CoreException;

    IStatus validate( IProgressMonitor monitor );

    Object loadAdapter( Class<?> adapter, IProgressMonitor monitor );

    String getAttribute( String name, String defaultValue );
}
