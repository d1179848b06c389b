/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuild: one run of a build plan. */
package org.eclipse.mylyn.builds.core;

public interface IBuild extends IBuildElement
{
    int getBuildNumber();

    long getTimestamp();

    long getDuration();

    String getResult();

    IBuildPlan getPlan();

    void setPlan( IBuildPlan plan );

    IBuildServer getServer();

    void setServer( IBuildServer server );
}
