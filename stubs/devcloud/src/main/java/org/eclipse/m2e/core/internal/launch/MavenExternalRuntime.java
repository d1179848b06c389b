/* Stand-in for m2e's org.eclipse.m2e.core.internal.launch.MavenExternalRuntime: a Maven installed outside the IDE (a folder with bin/mvn). */
package org.eclipse.m2e.core.internal.launch;

public class MavenExternalRuntime extends AbstractMavenRuntime
{
    private final String location;

    public MavenExternalRuntime( String location )
    {
        this.location = location;
    }

    @Override
    public String getLocation()
    {
        return location;
    }
}
