/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.internal.tasks.core.TaskList: the queries of the task list. */
package org.eclipse.mylyn.internal.tasks.core;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskList
{
    private final List<RepositoryQuery> queries = new CopyOnWriteArrayList<RepositoryQuery>();

    /**
     * Adding or deleting a query fires no task list change events here, unlike Mylyn's TaskList.
     */
    public void addQuery( RepositoryQuery query )
    {
        queries.add( query );
    }

    public void deleteQuery( RepositoryQuery query )
    {
        queries.remove( query );
    }

    public Set<RepositoryQuery> getRepositoryQueries( String repositoryUrl )
    {
        Set<RepositoryQuery> ret = new LinkedHashSet<RepositoryQuery>();
        for( RepositoryQuery q : queries )
        {
            if( q.getRepositoryUrl().equals( repositoryUrl ) )
            {
                ret.add( q );
            }
        }
        return ret;
    }
}
