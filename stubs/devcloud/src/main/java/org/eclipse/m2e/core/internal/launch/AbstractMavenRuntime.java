/* Stand-in for m2e's org.eclipse.m2e.core.internal.launch.AbstractMavenRuntime: a Maven installation. */
package org.eclipse.m2e.core.internal.launch;

public abstract class AbstractMavenRuntime
{
    public abstract String getLocation();
}
