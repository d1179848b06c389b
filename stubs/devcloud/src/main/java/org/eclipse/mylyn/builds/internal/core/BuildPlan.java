/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.BuildPlan: a build plan (Hudson job). */
package org.eclipse.mylyn.builds.internal.core;

import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;

public class BuildPlan implements IBuildPlan
{
    private final String id;
    private final String url;
    private boolean selected;
    private IBuildServer server;

    public BuildPlan( String id, String url )
    {
        this.id = id;
        this.url = url;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return id;
    }

    public String getUrl()
    {
        return url;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    public IBuildServer getServer()
    {
        return server;
    }

    public void setServer( IBuildServer server )
    {
        this.server = server;
    }
}
