/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.core.IRepositoryQuery: a saved query of a task repository. */
package org.eclipse.mylyn.tasks.core;

public interface IRepositoryQuery
{
}
