/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput: the input of a task editor. */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class TaskEditorInput
{
    private final TaskRepository taskRepository;
    private final ITask task;

    public TaskEditorInput( TaskRepository taskRepository, ITask task )
    {
        this.taskRepository = taskRepository;
        this.task = task;
    }

    public TaskRepository getTaskRepository()
    {
        return taskRepository;
    }

    public ITask getTask()
    {
        return task;
    }
}
