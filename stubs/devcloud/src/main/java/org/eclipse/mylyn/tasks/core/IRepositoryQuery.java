/* Stand-in for Mylyn Tasks' org.eclipse.mylyn.tasks.core.IRepositoryQuery: a saved query of a task repository. */
package org.eclipse.mylyn.tasks.core;

public interface IRepositoryQuery
{
    String getSummary();

    void setSummary( String summary );

    String getUrl();

    void setUrl( String url );

    String getRepositoryUrl();

    String getAttribute( String key );

    void setAttribute( String key, String value );
}
