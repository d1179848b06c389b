/* Stand-in for WTP's org.eclipse.wst.server.core.IRuntimeLifecycleListener: told when runtimes are added, changed, removed. */
package org.eclipse.wst.server.core;

public interface IRuntimeLifecycleListener {

    void runtimeAdded( IRuntime runtime );

    void runtimeChanged( IRuntime runtime );

    void runtimeRemoved( IRuntime runtime );
}
