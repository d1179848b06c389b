/* Stand-in for Mylyn Builds' operation service (org.eclipse.mylyn.builds.internal.core.operations.IOperationService): runs operation jobs. */
package org.eclipse.mylyn.builds.internal.core.operations;

public interface IOperationService
{
}
