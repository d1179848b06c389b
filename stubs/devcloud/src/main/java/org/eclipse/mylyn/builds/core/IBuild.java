/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.core.IBuild: one run of a build plan. */
package org.eclipse.mylyn.builds.core;

public interface IBuild extends IBuildElement
{
    IBuildPlan getPlan();

    void setPlan( IBuildPlan plan );

    void setServer( IBuildServer server );
}
