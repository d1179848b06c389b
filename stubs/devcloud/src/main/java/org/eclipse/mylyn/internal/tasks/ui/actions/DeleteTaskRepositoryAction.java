/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.internal.tasks.ui.actions.DeleteTaskRepositoryAction: removes a task repository,
   its queries and its stored credentials. */
package org.eclipse.mylyn.internal.tasks.ui.actions;

import org.eclipse.mylyn.internal.commons.repositories.core.LocationService;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class DeleteTaskRepositoryAction
{
    public static void run( TaskRepository repository )
    {
        for( RepositoryQuery q : TasksUiPlugin.getTaskList().getRepositoryQueries( repository.getRepositoryUrl() ) )
        {
            TasksUiPlugin.getTaskList().deleteQuery( q );
        }
        TasksUiPlugin.getRepositoryManager().removeRepository( repository );
        LocationService.getDefault().removeCredentialsStore( repository.getRepositoryUrl() );
    }
}
