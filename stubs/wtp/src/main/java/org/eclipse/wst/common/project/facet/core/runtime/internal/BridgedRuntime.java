/* Stand-in for WTP's facet runtime bridge: the facet runtime of a server runtime, named by the server
   runtime's id; its components come from the runtimeFacetComponentProviders of the server runtime's type. */
package org.eclipse.wst.common.project.facet.core.runtime.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.facets.RuntimeFacetComponentProviderDelegate;

public final class BridgedRuntime implements IRuntime {

    private final String id;

    public BridgedRuntime( final String id ) {
        this.id = id;
    }

    public org.eclipse.wst.server.core.IRuntime getServerRuntime() {
        return ServerCore.findRuntime( this.id );
    }

    public String getName() {
        return this.id;
    }

    public List<IRuntimeComponent> getRuntimeComponents() {
        final List<IRuntimeComponent> list = new ArrayList<>();
        final org.eclipse.wst.server.core.IRuntime r = getServerRuntime();
        if( r == null || r.getRuntimeType() == null || Platform.getExtensionRegistry() == null ) {
            return list;
        }
        for( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( ServerCore.PLUGIN_ID + ".runtimeFacetComponentProviders" ) ) {
            final String typeIds = e.getAttribute( "runtimeTypeIds" );
            if( typeIds != null && !matches( typeIds, r.getRuntimeType().getId() ) ) {
                continue;
            }
            try {
                final RuntimeFacetComponentProviderDelegate provider = (RuntimeFacetComponentProviderDelegate) e.createExecutableExtension( "class" );
                final List<IRuntimeComponent> components = provider.getRuntimeComponents( r );
                if( components != null ) {
                    list.addAll( components );
                }
            }
            catch( CoreException ex ) {
                Platform.getLog( BridgedRuntime.class ).log( ex.getStatus() );
            }
        }
        return list;
    }

    private static boolean matches( final String ids, final String id ) {
        for( String s : ids.split( "," ) ) {
            s = s.trim();
            if( s.equals( id ) || s.endsWith( "*" ) && id.startsWith( s.substring( 0, s.length() - 1 ) ) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "FacetRuntime[" + this.id + "]";
    }
}
