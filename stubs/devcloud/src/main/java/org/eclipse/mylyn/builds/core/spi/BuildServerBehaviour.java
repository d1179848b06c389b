/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.spi.BuildServerBehaviour: the connector side of a build server. */
package org.eclipse.mylyn.builds.core.spi;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.IBuildServerConfiguration;
import org.eclipse.mylyn.commons.core.operations.IOperationMonitor;

public abstract class BuildServerBehaviour
{
    public abstract IBuildServerConfiguration refreshConfiguration( IOperationMonitor monitor ) throws CoreException;

    public abstract List<IBuild> getBuilds( GetBuildsRequest request, IOperationMonitor monitor ) throws CoreException;
}
