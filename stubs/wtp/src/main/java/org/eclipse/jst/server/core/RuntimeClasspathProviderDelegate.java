/* Stand-in for JST's org.eclipse.jst.server.core.RuntimeClasspathProviderDelegate: gives the classpath entries
   of a server runtime for a project (extension point org.eclipse.jst.server.core.runtimeClasspathProviders,
   attributes id, runtimeTypeIds, class). */
package org.eclipse.jst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.wst.server.core.IRuntime;

public abstract class RuntimeClasspathProviderDelegate {

    public abstract IClasspathEntry[] resolveClasspathContainer( IProject project, IRuntime runtime );
}
