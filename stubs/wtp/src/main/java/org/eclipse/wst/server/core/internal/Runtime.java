/* Stand-in for WTP's org.eclipse.wst.server.core.internal.Runtime: a registered runtime; attributes are
   kept in memory and saved to the workspace metadata by the ResourceManager; the delegate is the class
   named by the runtime type. */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

public class Runtime extends Base implements IRuntime {

    static final String PROP_RUNTIME_TYPE_ID = "runtime-type-id";
    static final String PROP_LOCATION = "location";

    protected RuntimeDelegate delegate;
    private final Object delegateLock = new Object();

    Runtime() {
    }

    Runtime( final String id, final IRuntimeType type ) {
        this.map.put( PROP_ID, id );
        this.map.put( PROP_NAME, id );
        this.map.put( PROP_RUNTIME_TYPE_ID, type.getId() );
    }

    public IRuntimeType getRuntimeType() {
        final String typeId = getAttribute( PROP_RUNTIME_TYPE_ID, (String) null );
        return typeId == null ? null : ServerCore.findRuntimeType( typeId );
    }

    public IPath getLocation() {
        final String location = getAttribute( PROP_LOCATION, (String) null );
        return location == null ? null : new Path( location );
    }

    public IRuntimeWorkingCopy createWorkingCopy() {
        return new RuntimeWorkingCopy( this );
    }

    public void delete() throws CoreException {
        ResourceManager.getInstance().removeRuntime( this );
    }

    public IStatus validate( final IProgressMonitor monitor ) {
        final RuntimeDelegate d = getDelegate();
        return d == null ? Status.OK_STATUS : d.validate();
    }

    public RuntimeDelegate getDelegate() {
        synchronized( this.delegateLock ) {
            if( this.delegate == null ) {
                final RuntimeType type = (RuntimeType) getRuntimeType();
                if( type == null ) {
                    return null;
                }
                try {
                    final RuntimeDelegate d = type.createDelegate();
                    this.delegate = d;
                    d.initialize( this );
                }
                catch( CoreException e ) {
                    Platform.getLog( Runtime.class ).log( e.getStatus() );
                }
            }
            return this.delegate;
        }
    }

    void disposeDelegate() {
        synchronized( this.delegateLock ) {
            if( this.delegate != null ) {
                try {
                    this.delegate.dispose();
                }
                catch( RuntimeException e ) {
                    Platform.getLog( Runtime.class ).error( "Disposing runtime delegate", e );
                }
                this.delegate = null;
            }
        }
    }

    void setInternal( final Runtime wc ) {
        this.map = wc.copyMap();
    }

    public Object loadAdapter( final Class<?> adapter, final IProgressMonitor monitor ) {
        if( adapter.isInstance( this ) ) {
            return this;
        }
        final RuntimeDelegate d = getDelegate();
        if( adapter.isInstance( d ) ) {
            return d;
        }
        return Platform.getAdapterManager().loadAdapter( this, adapter.getName() );
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public <T> T getAdapter( final Class<T> adapter ) {
        return (T) loadAdapter( adapter, null );
    }

    @Override
    public String toString() {
        return "Runtime[" + getId() + ", " + getName() + "]";
    }
}
