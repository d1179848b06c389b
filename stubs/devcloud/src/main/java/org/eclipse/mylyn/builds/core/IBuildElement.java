/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuildElement: an element of the builds model. */
package org.eclipse.mylyn.builds.core;

public interface IBuildElement
{
    String getLabel();

    String getUrl();
}
