/* Stand-in for WTP's org.eclipse.wst.server.core.internal.Server: a registered server. Keeps its
   attributes (saved to the workspace metadata by the ResourceManager), its modules and the modules it
   has published, its state, status and publish states, and hands publishing to its behaviour
   delegate. */
package org.eclipse.wst.server.core.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

public class Server extends Base implements IServer {

    static final String PROP_SERVER_TYPE = "server-type";
    static final String PROP_RUNTIME_ID = "runtime-id";
    static final String PROP_HOSTNAME = "hostname";

    protected List<IModule> modules = new ArrayList<>();

    /** Modules published to the server (by their entry), so removed ones are published as REMOVED. */
    final Map<String, IModule> published = new LinkedHashMap<>();

    /**
     * These module publish states are kept only in memory, so they are lost when the platform
     * restarts; WTP instead saves its publish information in the server core plugin's metadata
     * folder.
     */
    private final Map<String, Integer> modulePublishStates = new HashMap<>();

    private volatile int serverState = STATE_UNKNOWN;
    private volatile int serverPublishState = PUBLISH_STATE_NONE;
    private volatile IStatus serverStatus;

    protected ServerDelegate delegate;
    private final Object delegateLock = new Object();
    protected ServerBehaviourDelegate behaviour;
    private final Object behaviourLock = new Object();

    Server() {
    }

    Server( final String id, final IServerType type ) {
        this.map.put( PROP_ID, id );
        this.map.put( PROP_NAME, id );
        this.map.put( PROP_SERVER_TYPE, type.getId() );
    }

    public IServerType getServerType() {
        final String typeId = getAttribute( PROP_SERVER_TYPE, (String) null );
        return typeId == null ? null : ServerCore.findServerType( typeId );
    }

    public String getHost() {
        return getAttribute( PROP_HOSTNAME, "localhost" );
    }

    public IRuntime getRuntime() {
        final String id = getAttribute( PROP_RUNTIME_ID, (String) null );
        return id == null ? null : ServerCore.findRuntime( id );
    }

    public IServerWorkingCopy createWorkingCopy() {
        return new ServerWorkingCopy( this );
    }

    public void delete() throws CoreException {
        ResourceManager.getInstance().removeServer( this );
    }

    public IModule[] getModules() {
        final List<IModule> list = new ArrayList<>();
        for( IModule m : this.modules ) {
            if( m.getProject() != null && !m.getProject().exists() ) {
                list.add( new DeletedModule( m.getId(), m.getName(), (ModuleType) m.getModuleType() ) );
            }
            else {
                list.add( m );
            }
        }
        return list.toArray( new IModule[ list.size() ] );
    }

    List<IModule> getModuleList() {
        return this.modules;
    }

    public IModule[] getChildModules( final IModule[] module, final IProgressMonitor monitor ) {
        final ServerDelegate d = getDelegate();
        return d == null ? new IModule[ 0 ] : d.getChildModules( module );
    }

    public IModule[] getRootModules( final IModule module, final IProgressMonitor monitor ) throws CoreException {
        final ServerDelegate d = getDelegate();
        return d == null ? new IModule[] { module } : d.getRootModules( module );
    }

    /**
     * The server's modules as paths of one module (the server delegates give no child modules), followed
     * by the modules that were published and are no longer on the server.
     */
    public List<IModule[]> getAllModules() {
        final List<IModule[]> list = new ArrayList<>();
        for( IModule m : getModules() ) {
            list.add( new IModule[] { m } );
        }
        synchronized( this.published ) {
            for( Map.Entry<String, IModule> e : this.published.entrySet() ) {
                boolean present = false;
                for( IModule m : this.modules ) {
                    if( ModuleFactory.toEntry( m ).equals( e.getKey() ) ) {
                        present = true;
                    }
                }
                if( !present ) {
                    final IModule m = e.getValue();
                    final IProject p = m.getProject();
                    list.add( new IModule[] { p != null && !p.exists()
                        ? new DeletedModule( m.getId(), m.getName(), (ModuleType) m.getModuleType() ) : m } );
                }
            }
        }
        return list;
    }

    public boolean isPublished( final IModule module ) {
        synchronized( this.published ) {
            return this.published.containsKey( ModuleFactory.toEntry( module ) );
        }
    }

    public void setPublished( final IModule module, final boolean isPublished ) {
        synchronized( this.published ) {
            if( isPublished ) {
                this.published.put( ModuleFactory.toEntry( module ), module );
            }
            else {
                this.published.remove( ModuleFactory.toEntry( module ) );
            }
        }
        ResourceManager.getInstance().saveServers();
    }

    public int getServerState() {
        return this.serverState;
    }

    public void setServerState( final int state ) {
        // Only the field is set here, and no IServerListener is told of the change, unlike WTP,
        // which fires a server state change event.
        this.serverState = state;
    }

    public IStatus getServerStatus() {
        return this.serverStatus;
    }

    public void setServerStatus( final IStatus status ) {
        this.serverStatus = status;
    }

    public int getServerPublishState() {
        return this.serverPublishState;
    }

    public void setServerPublishState( final int state ) {
        // As with the server state, no event goes to listeners here, unlike WTP, which reports
        // publish state changes to its server listeners.
        this.serverPublishState = state;
    }

    static String key( final IModule[] module ) {
        final StringBuilder b = new StringBuilder();
        for( IModule m : module ) {
            b.append( m.getId() ).append( '/' );
        }
        return b.toString();
    }

    public int getModulePublishState( final IModule[] module ) {
        synchronized( this.modulePublishStates ) {
            final Integer state = this.modulePublishStates.get( key( module ) );
            return state == null ? PUBLISH_STATE_UNKNOWN : state;
        }
    }

    public void setModulePublishState( final IModule[] module, final int state ) {
        synchronized( this.modulePublishStates ) {
            this.modulePublishStates.put( key( module ), state );
        }
    }

    public ServerDelegate getDelegate() {
        synchronized( this.delegateLock ) {
            if( this.delegate == null ) {
                final ServerType type = (ServerType) getServerType();
                if( type == null ) {
                    return null;
                }
                try {
                    final ServerDelegate d = type.createDelegate();
                    this.delegate = d;
                    d.initialize( this );
                }
                catch( CoreException e ) {
                    Platform.getLog( Server.class ).log( e.getStatus() );
                }
            }
            return this.delegate;
        }
    }

    public ServerBehaviourDelegate getBehaviourDelegate( final IProgressMonitor monitor ) {
        ServerBehaviourDelegate b;
        synchronized( this.behaviourLock ) {
            b = this.behaviour;
            if( b != null ) {
                return b;
            }
            final ServerType type = (ServerType) getServerType();
            if( type == null ) {
                return null;
            }
            try {
                b = type.createBehaviour();
                this.behaviour = b;
            }
            catch( CoreException e ) {
                Platform.getLog( Server.class ).log( e.getStatus() );
                return null;
            }
        }
        if( b != null ) {
            b.initialize( this, ProgressUtil.getMonitorFor( monitor ) );
        }
        return b;
    }

    void disposeDelegate() {
        synchronized( this.delegateLock ) {
            this.delegate = null;
        }
    }

    void disposeBehaviour() {
        final ServerBehaviourDelegate b;
        synchronized( this.behaviourLock ) {
            b = this.behaviour;
            this.behaviour = null;
        }
        if( b != null ) {
            try {
                b.dispose();
            }
            catch( RuntimeException e ) {
                Platform.getLog( Server.class ).error( "Disposing server behaviour", e );
            }
        }
    }

    void setInternal( final ServerWorkingCopy wc ) {
        this.map = wc.copyMap();
        this.modules = new ArrayList<>( wc.modules );
    }

    public IStatus publish( final int kind, final IProgressMonitor monitor ) {
        final ServerBehaviourDelegate b = getBehaviourDelegate( monitor );
        if( b == null ) {
            return new Status( IStatus.ERROR, ServerCore.PLUGIN_ID, "Server " + getName() + " has no behaviour" );
        }
        synchronized( b ) {
            // The behaviour's publish is called directly under a lock on the behaviour, and no
            // IPublishListener is told when publishing starts or finishes, unlike WTP's
            // Server.publish.
            return b.publish( kind, ProgressUtil.getMonitorFor( monitor ) );
        }
    }

    public void restart( final String launchMode, final IProgressMonitor monitor ) {
        final ServerBehaviourDelegate b = getBehaviourDelegate( monitor );
        if( b != null ) {
            try {
                b.restart( launchMode );
            }
            catch( CoreException e ) {
                setServerStatus( e.getStatus() );
            }
        }
    }

    /** A folder of the workspace metadata where the server's behaviour may keep files. */
    public IPath getTempDirectory() {
        final IPath path = ResourceManager.getStateLocation().append( "tmp" ).append( getId().replaceAll( "[^A-Za-z0-9_.-]", "_" ) );
        new File( path.toOSString() ).mkdirs();
        return path;
    }

    public Object loadAdapter( final Class<?> adapter, final IProgressMonitor monitor ) {
        if( adapter.isInstance( this ) ) {
            return this;
        }
        final ServerDelegate d = getDelegate();
        if( adapter.isInstance( d ) ) {
            return d;
        }
        if( ServerBehaviourDelegate.class.isAssignableFrom( adapter ) || adapter.isAssignableFrom( ServerBehaviourDelegate.class ) ) {
            final ServerBehaviourDelegate b = behaviourForAdapter( monitor );
            if( adapter.isInstance( b ) ) {
                return b;
            }
        }
        return Platform.getAdapterManager().loadAdapter( this, adapter.getName() );
    }

    protected ServerBehaviourDelegate behaviourForAdapter( final IProgressMonitor monitor ) {
        return getBehaviourDelegate( monitor );
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public <T> T getAdapter( final Class<T> adapter ) {
        return (T) loadAdapter( adapter, null );
    }

    @Override
    public String toString() {
        return "Server[" + getId() + ", " + getName() + "]";
    }
}
