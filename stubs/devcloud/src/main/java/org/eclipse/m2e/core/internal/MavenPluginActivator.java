/* Stand-in for m2e's org.eclipse.m2e.core.internal.MavenPluginActivator: access to the Maven runtime manager. */
package org.eclipse.m2e.core.internal;

import org.eclipse.m2e.core.internal.launch.MavenRuntimeManagerImpl;

public class MavenPluginActivator
{
    /**
     * Built eagerly, so never null, unlike m2e's before startup.
     */
    private static final MavenPluginActivator DEFAULT = new MavenPluginActivator();

    private final MavenRuntimeManagerImpl runtimeManager = new MavenRuntimeManagerImpl();

    public static MavenPluginActivator getDefault()
    {
        return DEFAULT;
    }

    public MavenRuntimeManagerImpl getMavenRuntimeManager()
    {
        return runtimeManager;
    }
}
