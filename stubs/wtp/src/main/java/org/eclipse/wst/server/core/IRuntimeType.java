/* Stand-in for WTP's org.eclipse.wst.server.core.IRuntimeType: a runtime type registered through the
   extension point org.eclipse.wst.server.core.runtimeTypes. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeType {

    String getId();

    String getName();

    IModuleType[] getModuleTypes();

    IRuntimeWorkingCopy createRuntime( String id, IProgressMonitor monitor ) throws CoreException;
}
