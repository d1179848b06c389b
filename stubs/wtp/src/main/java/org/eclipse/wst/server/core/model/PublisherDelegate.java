/* Stand-in for WTP's org.eclipse.wst.server.core.model.PublisherDelegate: a publish step contributed through
   the extension point org.eclipse.wst.server.core.publishers (attributes id, serverTypes, class), run
   with a TaskModel holding the server and the module paths. */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.TaskModel;

public abstract class PublisherDelegate {

    private TaskModel taskModel;

    public TaskModel getTaskModel() {
        return this.taskModel;
    }

    public void setTaskModel( final TaskModel taskModel ) {
        this.taskModel = taskModel;
    }

    public abstract IStatus execute( int kind, IProgressMonitor monitor, IAdaptable info ) throws CoreException;
}
