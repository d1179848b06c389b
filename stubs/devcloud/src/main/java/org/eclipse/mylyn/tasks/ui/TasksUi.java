/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.ui.TasksUi: the repository manager and the model that creates queries. */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.IRepositoryManager;
import org.eclipse.mylyn.tasks.core.IRepositoryModel;
import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class TasksUi
{
    private static final IRepositoryModel MODEL = new IRepositoryModel()
    {
        public IRepositoryQuery createRepositoryQuery( TaskRepository repository )
        {
            return new RepositoryQuery( repository.getRepositoryUrl() );
        }
    };

    public static IRepositoryManager getRepositoryManager()
    {
        return TasksUiPlugin.getRepositoryManager();
    }

    public static IRepositoryModel getRepositoryModel()
    {
        return MODEL;
    }
}
