/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.operations.OperationChangeListener: told when an operation is done. */
package org.eclipse.mylyn.builds.internal.core.operations;

public abstract class OperationChangeListener
{
    public void done( OperationChangeEvent event )
    {
    }
}
