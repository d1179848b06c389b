/* Stand-in for WTP's org.eclipse.wst.server.core.IServer: a registered server, with its state, modules,
   module publish states and publishing. */
package org.eclipse.wst.server.core;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IServer extends IAdaptable {

    int STATE_UNKNOWN = 0;
    int STATE_STARTING = 1;
    int STATE_STARTED = 2;
    int STATE_STOPPING = 3;
    int STATE_STOPPED = 4;

    int PUBLISH_STATE_UNKNOWN = 0;
    int PUBLISH_STATE_NONE = 1;
    int PUBLISH_STATE_INCREMENTAL = 2;
    int PUBLISH_STATE_FULL = 3;

    int PUBLISH_INCREMENTAL = 1;
    int PUBLISH_FULL = 2;
    int PUBLISH_AUTO = 3;
    int PUBLISH_CLEAN = 4;

    String getId();

    String getName();

    String getHost();

    IServerType getServerType();

    IRuntime getRuntime();

    IServerWorkingCopy createWorkingCopy();

    void delete() throws CoreException;

    IModule[] getModules();

    IModule[] getChildModules( IModule[] module, IProgressMonitor monitor );

    IModule[] getRootModules( IModule module, IProgressMonitor monitor ) throws CoreException;

    int getServerState();

    int getServerPublishState();

    int getModulePublishState( IModule[] module );

    IStatus getServerStatus();

    IStatus publish( int kind, IProgressMonitor monitor );

    void restart( String launchMode, IProgressMonitor monitor );

    Object loadAdapter( Class<?> adapter, IProgressMonitor monitor );

    String getAttribute( String name, String defaultValue );

    int getAttribute( String name, int defaultValue );

    boolean getAttribute( String name, boolean defaultValue );

    List<String> getAttribute( String name, List<String> defaultValue );
}
