/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuildPlan: a build job of a server. */
package org.eclipse.mylyn.builds.core;

public interface IBuildPlan extends IBuildElement
{
    String getId();

    boolean isSelected();

    void setSelected( boolean selected );

    IBuildServer getServer();

    void setServer( IBuildServer server );
}
