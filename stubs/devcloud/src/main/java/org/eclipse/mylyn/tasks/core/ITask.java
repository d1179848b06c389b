/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.core.ITask: a task of a repository. */
package org.eclipse.mylyn.tasks.core;

public interface ITask
{
    String getTaskId();
}
