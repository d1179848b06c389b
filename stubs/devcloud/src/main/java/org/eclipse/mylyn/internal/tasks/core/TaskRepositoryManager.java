/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager: the IDE's task repositories. */
package org.eclipse.mylyn.internal.tasks.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.mylyn.tasks.core.IRepositoryManager;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class TaskRepositoryManager implements IRepositoryManager
{
    private final List<TaskRepository> repositories = new CopyOnWriteArrayList<TaskRepository>();

    public List<TaskRepository> getAllRepositories()
    {
        return new ArrayList<TaskRepository>( repositories );
    }

    /**
     * Adding or removing a repository tells no repository listeners here, unlike Mylyn's manager.
     */
    public void addRepository( TaskRepository repository )
    {
        repositories.add( repository );
    }

    public void removeRepository( TaskRepository repository )
    {
        repositories.remove( repository );
    }
}
