/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuildServer: a build server of the builds model. */
package org.eclipse.mylyn.builds.core;

import java.util.Map;

public interface IBuildServer extends IBuildElement
{
    String getName();

    void setName( String name );

    void setUrl( String url );

    String getConnectorKind();

    Map<String, String> getAttributes();
}
