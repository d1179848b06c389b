/* Stand-in for WTP's org.eclipse.wst.server.core.model.ServerBehaviourDelegate: the base of a server
   type's behaviourClass. Sets the server's state, status and publish states, and publishes: the
   server's enabled publishers (server attribute "publishers", entries "id:true"), then publishServer,
   then publishModule for every module path with its delta kind (ADDED until published, REMOVED for a
   published module taken off the server, CHANGED when its publish state is not NONE). */
package org.eclipse.wst.server.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.core.internal.ProgressUtil;
import org.eclipse.wst.server.core.internal.Server;

public abstract class ServerBehaviourDelegate {

    public static final int NO_CHANGE = 0;
    public static final int ADDED = 1;
    public static final int CHANGED = 2;
    public static final int REMOVED = 3;

    private Server server;

    /** Called by the server when the behaviour is loaded. */
    public final void initialize( final Server newServer, final IProgressMonitor monitor ) {
        this.server = newServer;
        initialize( monitor );
    }

    protected void initialize( final IProgressMonitor monitor ) {
    }

    public final IServer getServer() {
        return this.server;
    }

    public void dispose() {
    }

    protected final void setServerState( final int state ) {
        this.server.setServerState( state );
    }

    protected final void setServerStatus( final IStatus status ) {
        this.server.setServerStatus( status );
    }

    protected final void setServerPublishState( final int state ) {
        this.server.setServerPublishState( state );
    }

    protected final void setModulePublishState( final IModule[] module, final int state ) {
        this.server.setModulePublishState( module, state );
    }

    protected final IPath getTempDirectory() {
        return this.server.getTempDirectory();
    }

    /** Every module of the server as a path, and the published modules since removed. */
    protected final List<IModule[]> getAllModules() {
        return this.server.getAllModules();
    }

    public void restart( final String launchMode ) throws CoreException {
        throw new CoreException( new Status( IStatus.ERROR, ServerCore.PLUGIN_ID, "Restart is not supported" ) );
    }

    protected void publishServer( final int kind, final IProgressMonitor monitor ) throws CoreException {
    }

    protected void publishModule( final int kind, final int deltaKind, final IModule[] module, final IProgressMonitor monitor )
        throws CoreException {
    }

    /**
     * No publishStart or publishFinish hook runs around these steps, unlike WTP, whose publish
     * brackets the work with those two calls.
     */
    public IStatus publish( final int kind, final IProgressMonitor monitor ) {
        final IProgressMonitor pm = ProgressUtil.getMonitorFor( monitor );
        final MultiStatus result = new MultiStatus( ServerCore.PLUGIN_ID, 0, "Publishing to " + this.server.getName(), null );
        final List<IModule[]> all = getAllModules();
        final List<Integer> deltaKinds = new ArrayList<>();
        final List<IModule[]> current = new ArrayList<>();
        for( IModule[] path : all ) {
            final int delta = deltaKind( path );
            deltaKinds.add( delta );
            if( delta != REMOVED ) {
                current.add( path );
            }
        }
        try {
            runPublishers( kind, current, pm, result );
            if( result.getSeverity() == IStatus.ERROR ) {
                return result;
            }
            publishServer( kind, pm );
        }
        catch( CoreException e ) {
            result.add( e.getStatus() );
            return result;
        }
        for( int i = 0; i < all.size(); i++ ) {
            final IModule[] path = all.get( i );
            final int delta = deltaKinds.get( i );
            try {
                publishModule( kind, delta, path, pm );
                if( path.length == 1 ) {
                    if( delta == REMOVED ) {
                        this.server.setPublished( path[ 0 ], false );
                    }
                    else if( this.server.getModulePublishState( path ) == IServer.PUBLISH_STATE_NONE && !this.server.isPublished( path[ 0 ] ) ) {
                        this.server.setPublished( path[ 0 ], true );
                    }
                }
            }
            catch( CoreException e ) {
                result.add( e.getStatus() );
            }
        }
        return result.isOK() && result.getChildren().length == 0 ? Status.OK_STATUS : result;
    }

    private int deltaKind( final IModule[] path ) {
        final IModule root = path[ 0 ];
        boolean onServer = false;
        for( IModule m : this.server.getModules() ) {
            if( m.equals( root ) ) {
                onServer = true;
            }
        }
        if( !onServer ) {
            return REMOVED;
        }
        if( path.length == 1 && !this.server.isPublished( root ) ) {
            return ADDED;
        }
        final int state = this.server.getModulePublishState( path );
        return state == IServer.PUBLISH_STATE_NONE ? NO_CHANGE : CHANGED;
    }

    private void runPublishers( final int kind, final List<IModule[]> modules, final IProgressMonitor monitor, final MultiStatus result )
        throws CoreException {
        final List<String> enabled = this.server.getAttribute( "publishers", new ArrayList<String>() );
        if( enabled.isEmpty() || Platform.getExtensionRegistry() == null ) {
            return;
        }
        for( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( ServerCore.PLUGIN_ID + ".publishers" ) ) {
            if( !enabled.contains( e.getAttribute( "id" ) + ":true" ) ) {
                continue;
            }
            final String types = e.getAttribute( "serverTypes" );
            if( types != null && !types.equals( "*" ) && !( "," + types.replace( " ", "" ) + "," ).contains( "," + this.server.getServerType().getId() + "," ) ) {
                continue;
            }
            final PublisherDelegate publisher = (PublisherDelegate) e.createExecutableExtension( "class" );
            final TaskModel model = new TaskModel();
            model.putObject( TaskModel.TASK_SERVER, this.server );
            model.putObject( TaskModel.TASK_MODULES, modules );
            publisher.setTaskModel( model );
            final IStatus s = publisher.execute( kind, monitor, null );
            if( s != null && !s.isOK() ) {
                result.add( s );
            }
        }
    }
}
