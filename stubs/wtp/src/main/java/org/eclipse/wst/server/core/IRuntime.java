/* Stand-in for WTP's org.eclipse.wst.server.core.IRuntime: a registered server runtime; its behaviour is
   the RuntimeDelegate named by the runtime type's class attribute. */
package org.eclipse.wst.server.core;

import java.util.List;
import java.util.Map;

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

    boolean isWorkingCopy();

    IRuntimeWorkingCopy createWorkingCopy();

    void delete() throws CoreException;

    IStatus validate( IProgressMonitor monitor );

    Object loadAdapter( Class<?> adapter, IProgressMonitor monitor );

    String getAttribute( String name, String defaultValue );

    int getAttribute( String name, int defaultValue );

    boolean getAttribute( String name, boolean defaultValue );

    List<String> getAttribute( String name, List<String> defaultValue );

    Map getAttribute( String name, Map defaultValue );
}
