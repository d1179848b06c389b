/*
 * Switches one predefined task query of a TaskService on and off. The activation state is not
 * stored in this object. isActivated checks whether the query currently exists, and setActivated
 * creates or deletes it through DevCloudCore.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.tasks.domain.PredefinedTaskQuery;

import oracle.eclipse.tools.cloud.ActivationStateFilter;

import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;

public class BuiltInQuery implements ActivationStateFilter {

    TaskService ts;
    PredefinedTaskQuery type;

    public BuiltInQuery(TaskService ts, PredefinedTaskQuery type) {
        this.ts = ts;
        this.type = type;
    }

    public TaskService getTaskService() {
        return ts;
    }

    @Override
    public void setActivated(boolean val) {
        if (val) {
            DevCloudCore.createPredefinedQuery(ts, type);
        } else {
            // Only a query that exists is deleted; deactivating an absent query does nothing.
            RepositoryQuery rq = DevCloudCore.findPredefinedQuery(ts, type);
            if (rq != null) {
                DevCloudCore.deleteQuery(rq);
            }
        }
    }

    public PredefinedTaskQuery getType() {
        return type;
    }

    public String getName() {
        // Capitalizes the enum constant's name: a constant named FOO_BAR would display as
        // "Foo_bar", with underscores kept.
        return new StringBuilder().append(Character.toUpperCase(type.name().charAt(0))).append(type.name().substring(1).toLowerCase()).toString() ;
    }

    public boolean isActivated() {
        // A lookup runs on every call, so the result follows the repository's current queries.
        RepositoryQuery rq = DevCloudCore.findPredefinedQuery(ts, type);
        if (rq != null) {
            return true;
        } else {
            return false;
        }
    }
}
