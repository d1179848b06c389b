/* Stand-in for WTP's org.eclipse.wst.server.core.ServerCore: the entry to the registry of runtime and
   server types, runtimes and servers, and its lifecycle listeners. */
package org.eclipse.wst.server.core;

import org.eclipse.wst.server.core.internal.ResourceManager;

public final class ServerCore {

    public static final String PLUGIN_ID = "org.eclipse.wst.server.core";

    private ServerCore() {
    }

    public static IRuntimeType findRuntimeType( final String id ) {
        return ResourceManager.getInstance().findRuntimeType( id );
    }

    public static IServerType findServerType( final String id ) {
        return ResourceManager.getInstance().findServerType( id );
    }

    public static IRuntime[] getRuntimes() {
        return ResourceManager.getInstance().getRuntimes();
    }

    /**
     * A null id gives null in this stub, unlike WTP's ServerCore, which throws
     * IllegalArgumentException.
     */
    public static IRuntime findRuntime( final String id ) {
        return id == null ? null : ResourceManager.getInstance().getRuntime( id );
    }

    public static IServer[] getServers() {
        return ResourceManager.getInstance().getServers();
    }

    /**
     * Null gives null here too, where WTP throws.
     */
    public static IServer findServer( final String id ) {
        return id == null ? null : ResourceManager.getInstance().getServer( id );
    }

    public static void addRuntimeLifecycleListener( final IRuntimeLifecycleListener listener ) {
        ResourceManager.getInstance().addRuntimeLifecycleListener( listener );
    }

    public static void addServerLifecycleListener( final IServerLifecycleListener listener ) {
        ResourceManager.getInstance().addServerLifecycleListener( listener );
    }
}
