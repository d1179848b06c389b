/* Stand-in for Mylyn Builds' operation factory (org.eclipse.mylyn.builds.internal.core.operations.OperationFactory): hands out the operation service. */
package org.eclipse.mylyn.builds.internal.core.operations;

public class OperationFactory
{
    private final IOperationService service = new IOperationService()
    {
    };

    public IOperationService getService()
    {
        return service;
    }
}
