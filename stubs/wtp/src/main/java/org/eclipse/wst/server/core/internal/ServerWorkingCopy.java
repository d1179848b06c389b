/* Stand-in for WTP's server core internals: an editable copy of a server (or a new one); its delegate
   sees the copy, and save puts it into the registry and the workspace metadata. */
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

public class ServerWorkingCopy extends Server implements IServerWorkingCopy {

    private final Server original;
    private IRuntime runtime;

    public ServerWorkingCopy( final Server server ) {
        this.original = server;
        this.map = server.copyMap();
        this.modules = new ArrayList<>( server.getModuleList() );
    }

    ServerWorkingCopy( final String id, final IServerType type ) {
        super( id, type );
        this.original = null;
    }

    @Override
    public IServerWorkingCopy createWorkingCopy() {
        return this;
    }

    public IServer getOriginal() {
        return this.original;
    }

    @Override
    public IRuntime getRuntime() {
        if( this.runtime != null ) {
            return this.runtime;
        }
        return super.getRuntime();
    }

    public void setRuntime( final IRuntime runtime ) {
        this.runtime = runtime;
        IRuntime r = runtime;
        if( r instanceof IRuntimeWorkingCopy && ( (IRuntimeWorkingCopy) r ).getOriginal() != null ) {
            r = ( (IRuntimeWorkingCopy) r ).getOriginal();
        }
        setAttributeValue( PROP_RUNTIME_ID, r == null ? null : r.getId() );
    }

    public void setName( final String name ) {
        setAttribute( PROP_NAME, name );
    }

    public void setHost( final String host ) {
        setAttribute( PROP_HOSTNAME, host );
    }

    public void setAttribute( final String name, final String value ) {
        setAttributeValue( name, value );
    }

    public void setAttribute( final String name, final int value ) {
        setAttributeValue( name, value );
    }

    public void setAttribute( final String name, final boolean value ) {
        setAttributeValue( name, value );
    }

    public void setAttribute( final String name, final List<String> value ) {
        setAttributeValue( name, value );
    }

    public void modifyModules( final IModule[] add, final IModule[] remove, final IProgressMonitor monitor ) throws CoreException {
        final IModule[] a = add == null ? new IModule[ 0 ] : add;
        final IModule[] r = remove == null ? new IModule[ 0 ] : remove;
        final ServerDelegate d = getDelegate();
        if( d != null ) {
            final IStatus status = d.canModifyModules( a, r );
            if( status != null && status.getSeverity() == IStatus.ERROR ) {
                throw new CoreException( status );
            }
            d.modifyModules( a, r, ProgressUtil.getMonitorFor( monitor ) );
        }
        for( IModule m : a ) {
            if( !this.modules.contains( m ) ) {
                this.modules.add( m );
            }
        }
        this.modules.removeAll( Arrays.asList( r ) );
    }

    @Override
    public IStatus publish( final int kind, final IProgressMonitor monitor ) {
        return this.original == null ? new org.eclipse.core.runtime.Status( IStatus.ERROR, ServerCore.PLUGIN_ID, "Save the server first" )
            : this.original.publish( kind, monitor );
    }

    @Override
    public int getServerState() {
        return this.original == null ? super.getServerState() : this.original.getServerState();
    }

    @Override
    public int getModulePublishState( final IModule[] module ) {
        return this.original == null ? super.getModulePublishState( module ) : this.original.getModulePublishState( module );
    }

    @Override
    protected ServerBehaviourDelegate behaviourForAdapter( final IProgressMonitor monitor ) {
        return this.original == null ? null : this.original.getBehaviourDelegate( monitor );
    }

    @Override
    public void delete() throws CoreException {
        if( this.original != null ) {
            this.original.delete();
        }
    }

    /**
     * The force flag and the monitor are ignored here, so saving never fails when the original
     * changed after this copy was made, unlike WTP, which rejects that case unless force is true.
     */
    public IServer save( final boolean force, final IProgressMonitor monitor ) throws CoreException {
        return ResourceManager.getInstance().saveServer( this, this.original );
    }

    @Override
    public String toString() {
        return "ServerWorkingCopy[" + getId() + ", " + getName() + "]";
    }
}
