/*
 * Pairs a Mylyn repository query with the TaskService that holds it. getTasks returns the query's
 * current child tasks straight from the query.
 */
package oracle.eclipse.tools.cloud.dev;

import java.util.Collection;

import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;

public class UserDefinedQuery {
	private TaskService ts;

	private RepositoryQuery rq;

	public UserDefinedQuery(TaskService ts, RepositoryQuery rq) {
		this.ts = ts;
		this.rq = rq;
	}

	public Collection<ITask> getTasks() {
		return rq.getChildren();
	}

	public TaskService getTaskService() {
		return ts;
	}

	public RepositoryQuery getRepositoryQuery() {
		return rq;
	}
}
