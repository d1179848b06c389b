/* Stand-in for WTP's org.eclipse.wst.server.core.ServerUtil: the module of a project, the server of a
   launch configuration (its "server-id" attribute), servers holding a module, default server names. */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.server.core.internal.ModuleFactory;

public final class ServerUtil {

    public static final String ATTR_SERVER_ID = "server-id";

    private ServerUtil() {
    }

    public static IModule getModule( final IProject project ) {
        return ModuleFactory.getModule( project );
    }

    public static IServer getServer( final ILaunchConfiguration configuration ) throws CoreException {
        return ServerCore.findServer( configuration.getAttribute( ATTR_SERVER_ID, (String) null ) );
    }

    /** True when the module type is among the types, by id and version ("*" or a trailing "*" matching any). */
    public static boolean isSupportedModule( final IModuleType[] moduleTypes, final IModuleType moduleType ) {
        if( moduleTypes == null || moduleType == null ) {
            return false;
        }
        for( IModuleType t : moduleTypes ) {
            final String v = t.getVersion();
            if( t.getId().equals( moduleType.getId() ) && ( v == null || "*".equals( v ) || moduleType.getVersion() == null
                || v.equals( moduleType.getVersion() ) || v.endsWith( "*" ) && moduleType.getVersion().startsWith( v.substring( 0, v.length() - 1 ) ) ) ) {
                return true;
            }
        }
        return false;
    }

    /** Names the server after its type and host, made unique among the registered servers. */
    public static void setServerDefaultName( final IServerWorkingCopy wc ) {
        final String base = wc.getServerType().getName() + " at " + wc.getHost();
        String name = base;
        int i = 2;
        while( isNameInUse( wc, name ) ) {
            name = base + " (" + ( i++ ) + ")";
        }
        wc.setName( name );
    }

    private static boolean isNameInUse( final IServerWorkingCopy wc, final String name ) {
        for( IServer s : ServerCore.getServers() ) {
            if( s != wc.getOriginal() && name.equals( s.getName() ) ) {
                return true;
            }
        }
        return false;
    }
}
