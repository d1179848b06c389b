/* Stand-in for WTP's server core internals: a server type read from an element of the extension point
   org.eclipse.wst.server.core.serverTypes (attributes id, name, runtimeTypeId, class, behaviourClass). */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

public final class ServerType implements IServerType {

    private final IConfigurationElement element;

    public ServerType( final IConfigurationElement element ) {
        this.element = element;
    }

    public String getId() {
        return this.element.getAttribute( "id" );
    }

    public String getName() {
        final String name = this.element.getAttribute( "name" );
        return name == null ? getId() : name;
    }

    public IRuntimeType getRuntimeType() {
        final String id = this.element.getAttribute( "runtimeTypeId" );
        return id == null ? null : ServerCore.findRuntimeType( id );
    }

    ServerDelegate createDelegate() throws CoreException {
        return (ServerDelegate) this.element.createExecutableExtension( "class" );
    }

    ServerBehaviourDelegate createBehaviour() throws CoreException {
        if( this.element.getAttribute( "behaviourClass" ) == null ) {
            return null;
        }
        return (ServerBehaviourDelegate) this.element.createExecutableExtension( "behaviourClass" );
    }

    /**
     * The file argument is ignored here, so the new server is not tied to that workspace file,
     * unlike WTP, which stores the server in the file it is given.
     */
    public IServerWorkingCopy createServer( final String id, final IFile file, final IProgressMonitor monitor ) throws CoreException {
        final ServerWorkingCopy wc = new ServerWorkingCopy( ResourceManager.newId( id == null ? getId() : id ), this );
        try {
            final ServerDelegate delegate = wc.getDelegate();
            if( delegate != null ) {
                delegate.setDefaults( ProgressUtil.getMonitorFor( monitor ) );
            }
        }
        catch( RuntimeException e ) {
            // defaults that need the runtime are left out when the server has none yet
        }
        return wc;
    }

    @Override
    public String toString() {
        return "ServerType[" + getId() + "]";
    }
}
