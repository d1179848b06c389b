/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.operations.OperationChangeEvent: an operation finished with a status. */
package org.eclipse.mylyn.builds.internal.core.operations;

import org.eclipse.core.runtime.IStatus;

public class OperationChangeEvent
{
    private final AbstractOperation operation;
    private final IStatus status;

    public OperationChangeEvent( AbstractOperation operation, IStatus status )
    {
        this.operation = operation;
        this.status = status;
    }

    public AbstractOperation getOperation()
    {
        return operation;
    }

    public IStatus getStatus()
    {
        return status;
    }
}
