/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.core.IRepositoryModel: creates task list elements. */
package org.eclipse.mylyn.tasks.core;

public interface IRepositoryModel
{
    IRepositoryQuery createRepositoryQuery( TaskRepository repository );
}
