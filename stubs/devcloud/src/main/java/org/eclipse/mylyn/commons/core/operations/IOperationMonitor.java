/* Stand-in for Mylyn's org.eclipse.mylyn.commons.core.operations.IOperationMonitor: a progress monitor passed to repository operations. */
package org.eclipse.mylyn.commons.core.operations;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IOperationMonitor extends IProgressMonitor
{
}
