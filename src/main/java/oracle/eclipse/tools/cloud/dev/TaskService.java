/*
 * Task service of a cloud project, backed by a Mylyn task repository and offering user-defined and
 * built-in queries. Whether it counts as activated depends on DevCloudCore finding a task
 * repository for the project URL and profile user. getQueries keeps the cached userQueries in step
 * with the repository's queries. It also adds each built-in query whose name no user query uses.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.profile.domain.project.ProjectService;
import com.tasktop.c2c.server.tasks.domain.PredefinedTaskQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.ui.IActionFilter;

public class TaskService extends CloudProjectService implements IActionFilter {

	List<BuiltInQuery> buildInQueryList = null;

	List<UserDefinedQuery> userQueries = new ArrayList<UserDefinedQuery>();

	public TaskService(CloudProject cp, ProjectService ps) {
		super(cp, ps);
	}

	@Override
	public boolean isActivated() {
		String dcsProjBaseUrl = getProjectService().getUrl();

		// With no project URL, the base class state decides. With a URL, only the existence of a
		// repository for the profile user counts.
		if (dcsProjBaseUrl != null) {
			String user = getCloudProject().getProfile().getUser()
					.content();
			if (DevCloudCore.findTaskRepository(dcsProjBaseUrl, user) != null) {
				return true;
			}

			return false;
		}
		return super.isActivated();
	}

	@Override
	public void setActivated(boolean val) {
		if (val) {
			CloudProject cp = getCloudProject();
			String url = getProjectService().getUrl();
			// The repository is first requested through getTaskRepository and then looked up. If
			// the lookup still finds none, the base activated flag is left unchanged.
			DevCloudCore.getTaskRepository(url, cp);

			TaskRepository taskRepo = DevCloudCore.findTaskRepository(url,
					cp.getProfile().getUser().content());
			if (taskRepo == null) {
				return;
			}
		} else {
			// Cached wrappers are dropped before deactivation, so the next getQueries builds fresh
			// wrappers.
			userQueries.clear();
			DevCloudCore.deactivateTaskRepository(DevCloudCore.findTaskRepository(getProjectService().getUrl(),
					getCloudProject().getProfile().getUser().content()));
		}

		super.setActivated(val);
	}

	/**
	 * Only the "isActivated" attribute on a TaskService is recognised. For example, value "false"
	 * yields true when the service is not activated, and any text other than "true" is read as
	 * false. Any other target or name gives false.
	 */
	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof TaskService) {
			if (name.equals("isActivated")) {
				Boolean isActivated = Boolean.valueOf(value);
				if (isActivated.booleanValue()) {
					return isActivated();
				}
				return !isActivated();
			}
		}
		return false;
	}

	public List<BuiltInQuery> getBuiltInQueries() {
		// Built once and then cached. Every PredefinedTaskQuery except ALL becomes a BuiltInQuery.
		if (buildInQueryList == null) {
			buildInQueryList = new ArrayList<BuiltInQuery>();
			for (PredefinedTaskQuery query : PredefinedTaskQuery.values()) {
				if (query.name().equals("ALL"))
					continue; // We do not need ALL
				BuiltInQuery rq = new BuiltInQuery(this, query);
				buildInQueryList.add(rq);
			}
		}
		return buildInQueryList;
	}

	public BuiltInQuery findBuiltInQuery(String name) {
		// Searches only the cached list, so this returns null until getBuiltInQueries has run.
		// Names are matched ignoring case.
		if (buildInQueryList != null) {
			for (BuiltInQuery bq : buildInQueryList) {
				if (bq.getName().equalsIgnoreCase(name)) {
					return bq;
				}
			}

		}

		return null;
	}

	public List<Object> getQueries() {
		List<Object> allQueries = new ArrayList<Object>();

		Set<String> queryNames = new HashSet<String>();

		// RepositoryQuery -> UserDefinedQuery
		for (RepositoryQuery rq : DevCloudCore.getRepositoryQueries(this)) {
			boolean found = false;
			for (UserDefinedQuery ud : userQueries) {
				// Identity comparison: an existing wrapper is reused only for the same
				// RepositoryQuery instance, so repeated calls do not add duplicate wrappers.
				if (ud.getRepositoryQuery() == rq) {
					found = true;
					break;
				}
			}

			if( !found ) {
				UserDefinedQuery newQ = new UserDefinedQuery(this, rq);
				userQueries.add(newQ);
			}
			
			// These summaries are used below to hide built-in queries of the same name.
			queryNames.add(rq.getSummary());
		}

		// UserDefinedQuery
		allQueries.addAll(this.userQueries);

		// BuiltInQuery
		for (BuiltInQuery bq : getBuiltInQueries()) {
			// Exact, case-sensitive match. For example, a user query whose summary equals a
			// built-in query's name replaces that built-in query in the result.
			if (queryNames.contains(bq.getName()))
				continue; // Skip the one that user already defined

			allQueries.add(bq);
		}

		return allQueries;
	}

	public void deleteQuery(RepositoryQuery rq) {
		
		// Removes every cached wrapper of that exact RepositoryQuery instance. The repository
		// query itself is not changed here.
		Iterator<UserDefinedQuery> it = this.userQueries.iterator();
		while( it.hasNext() ) {
			UserDefinedQuery uq = it.next();
			if( uq.getRepositoryQuery() == rq ) {
				it.remove();
			}
		}
	}
	
	public UserDefinedQuery findUserDefinedQuery (String name ){
		
		for( UserDefinedQuery uq : this.userQueries ) {
			// Searches only wrappers already built by getQueries. It returns the first exact
			// summary match, or null if there is none.
			if( uq.getRepositoryQuery().getSummary().equals(name) ) {
				return uq;
			}
		}
		
		return null;
	}
}
