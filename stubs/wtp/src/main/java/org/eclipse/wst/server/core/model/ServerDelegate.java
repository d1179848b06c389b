/* Stand-in for WTP's org.eclipse.wst.server.core.model.ServerDelegate: the base of a server type's
   class; sees its server (or working copy), its attributes, and decides which modules it takes. */
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.RuntimeType;

public abstract class ServerDelegate {

    private IServer server;
    private IServerWorkingCopy serverWC;

    /** Called by the registry when the delegate is made for a server or a working copy. */
    public final void initialize( final IServer newServer ) {
        this.server = newServer;
        this.serverWC = newServer instanceof IServerWorkingCopy ? (IServerWorkingCopy) newServer : null;
        initialize();
    }

    protected void initialize() {
    }

    public final IServer getServer() {
        return this.server;
    }

    public final IServerWorkingCopy getServerWorkingCopy() {
        return this.serverWC;
    }

    public void setDefaults( final IProgressMonitor monitor ) {
    }

    public ServerPort[] getServerPorts() {
        return new ServerPort[ 0 ];
    }

    /** OK when the server's runtime type lists the module's type among its module types. */
    public IStatus canSupportModule( final IModule module ) {
        final IServerType st = this.server.getServerType();
        final IRuntimeType rt = st == null ? null : st.getRuntimeType();
        final IModuleType mt = module.getModuleType();
        if( rt instanceof RuntimeType && mt != null && ( (RuntimeType) rt ).supports( mt ) ) {
            return Status.OK_STATUS;
        }
        return new Status( IStatus.ERROR, ServerCore.PLUGIN_ID,
            "The server does not support modules of type " + ( mt == null ? "?" : mt.getId() + " " + mt.getVersion() ) + "." );
    }

    public abstract IStatus canModifyModules( IModule[] add, IModule[] remove );

    /**
     * The body is empty in this stub, so a subclass need not override it and inherits a method
     * that does nothing; in WTP this method is abstract, so every server type's delegate must
     * implement it.
     */
    public void modifyModules( final IModule[] add, final IModule[] remove, final IProgressMonitor monitor ) throws CoreException {
    }

    public abstract IModule[] getChildModules( IModule[] module );

    public abstract IModule[] getRootModules( IModule module ) throws CoreException;

    protected final String getAttribute( final String id, final String defaultValue ) {
        return this.server.getAttribute( id, defaultValue );
    }

    protected final int getAttribute( final String id, final int defaultValue ) {
        return this.server.getAttribute( id, defaultValue );
    }

    protected final boolean getAttribute( final String id, final boolean defaultValue ) {
        return this.server.getAttribute( id, defaultValue );
    }

    protected final void setAttribute( final String id, final String value ) {
        this.serverWC.setAttribute( id, value );
    }

    protected final void setAttribute( final String id, final int value ) {
        this.serverWC.setAttribute( id, value );
    }

    protected final void setAttribute( final String id, final boolean value ) {
        this.serverWC.setAttribute( id, value );
    }
}
