/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin: the task list and the repository manager. */
package org.eclipse.mylyn.internal.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;

public class TasksUiPlugin
{
    private static final TaskList TASK_LIST = new TaskList();
    private static final TaskRepositoryManager REPOSITORY_MANAGER = new TaskRepositoryManager();

    public static TaskList getTaskList()
    {
        return TASK_LIST;
    }

    public static TaskRepositoryManager getRepositoryManager()
    {
        return REPOSITORY_MANAGER;
    }
}
