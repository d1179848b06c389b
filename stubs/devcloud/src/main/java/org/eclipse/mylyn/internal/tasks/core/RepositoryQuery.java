/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.internal.tasks.core.RepositoryQuery: a query of the task list and the tasks it found. */
package org.eclipse.mylyn.internal.tasks.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.mylyn.tasks.core.IRepositoryQuery;
import org.eclipse.mylyn.tasks.core.ITask;

public class RepositoryQuery implements IRepositoryQuery
{
    private final String repositoryUrl;
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final Collection<ITask> children = new CopyOnWriteArraySet<ITask>();
    private String summary;
    private String url;

    /**
     * This stub's constructor takes the repository url, unlike Mylyn's RepositoryQuery, whose
     * constructor takes a connector kind and a handle.
     */
    public RepositoryQuery( String repositoryUrl )
    {
        this.repositoryUrl = repositoryUrl;
    }

    public String getRepositoryUrl()
    {
        return repositoryUrl;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary( String summary )
    {
        this.summary = summary;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public void setAttribute( String key, String value )
    {
        attributes.put( key, value );
    }

    public Collection<ITask> getChildren()
    {
        return children;
    }
}
