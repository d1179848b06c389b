/* Stand-in for WTP's org.eclipse.wst.server.core.model.ServerDelegate: the base of a server type's
   class; sees its server (or working copy), its attributes, and decides which modules it takes. */
package org.eclipse.wst.server.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.RuntimeType;
import org.eclipse.core.resources.ResourcesPlugin;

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

    public IStatus canModifyModules( final IModule[] add, final IModule[] remove ) {
        if( add != null ) {
            for( IModule m : add ) {
                final IStatus s = canSupportModule( m );
                if( !s.isOK() ) {
                    return s;
                }
            }
        }
        return Status.OK_STATUS;
    }

    public void modifyModules( final IModule[] add, final IModule[] remove, final IProgressMonitor monitor ) throws CoreException {
    }

    /** The modules of the projects that the last module's project references. */
    public IModule[] getChildModules( final IModule[] module ) {
        final List<IModule> list = new ArrayList<>();
        final IProject project = module[ module.length - 1 ].getProject();
        final IVirtualComponent comp = project == null ? null : ComponentCore.createComponent( project );
        if( comp != null ) {
            for( IVirtualReference ref : comp.getReferences() ) {
                final IVirtualComponent c = ref.getReferencedComponent();
                if( c != null && !c.isBinary() && c.getProject() != null ) {
                    final IModule m = ServerUtil.getModule( c.getProject() );
                    if( m != null ) {
                        list.add( m );
                    }
                }
            }
        }
        return list.toArray( new IModule[ list.size() ] );
    }

    /** The supported modules whose projects reference the module's project, and the module itself if supported. */
    public IModule[] getRootModules( final IModule module ) throws CoreException {
        final List<IModule> list = new ArrayList<>();
        if( module.getProject() != null ) {
            for( IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects() ) {
                final IVirtualComponent comp = p.isAccessible() ? ComponentCore.createComponent( p ) : null;
                if( comp == null || p.equals( module.getProject() ) ) {
                    continue;
                }
                for( IVirtualReference ref : comp.getReferences() ) {
                    final IVirtualComponent c = ref.getReferencedComponent();
                    if( c != null && module.getProject().equals( c.getProject() ) ) {
                        final IModule parent = ServerUtil.getModule( p );
                        if( parent != null && canSupportModule( parent ).isOK() ) {
                            list.add( parent );
                        }
                    }
                }
            }
        }
        if( canSupportModule( module ).isOK() ) {
            list.add( module );
        }
        return list.toArray( new IModule[ list.size() ] );
    }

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
