/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.core.IRepositoryManager: the task repositories the IDE knows. */
package org.eclipse.mylyn.tasks.core;

import java.util.List;

public interface IRepositoryManager
{
    List<TaskRepository> getAllRepositories();

    void addRepository( TaskRepository repository );

    void removeRepository( TaskRepository repository );
}
