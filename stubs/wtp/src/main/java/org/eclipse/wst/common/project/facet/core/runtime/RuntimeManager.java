/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager: the facet runtimes, one
   for each registered server runtime, and the runtime component types declared in the extension point
   org.eclipse.wst.common.project.facet.core.runtimes (elements runtime-component-type, attribute id). */
package org.eclipse.wst.common.project.facet.core.runtime;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.runtime.internal.BridgedRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.internal.RuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.internal.RuntimeComponentType;
import org.eclipse.wst.server.core.ServerCore;

public final class RuntimeManager {

    private static final Map<String, BridgedRuntime> BRIDGED = new HashMap<>();
    private static final Map<String, RuntimeComponentType> TYPES = new HashMap<>();

    private RuntimeManager() {
    }

    /** The facet runtime of the server runtime whose id is the name; null if there is none. */
    public static synchronized IRuntime getRuntime( final String name ) {
        // Gives null for a name with no server runtime, while WTP's getRuntime throws
        // IllegalArgumentException.
        final org.eclipse.wst.server.core.IRuntime r = ServerCore.findRuntime( name );
        return r == null ? null : bridge( r );
    }

    private static IRuntime bridge( final org.eclipse.wst.server.core.IRuntime r ) {
        BridgedRuntime b = BRIDGED.get( r.getId() );
        if( b == null ) {
            b = new BridgedRuntime( r.getId() );
            BRIDGED.put( r.getId(), b );
        }
        return b;
    }

    public static synchronized IRuntimeComponentType getRuntimeComponentType( final String id ) {
        // Also null for an undeclared id, where WTP throws IllegalArgumentException.
        RuntimeComponentType type = TYPES.get( id );
        if( type == null && Platform.getExtensionRegistry() != null ) {
            for( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.wst.common.project.facet.core.runtimes" ) ) {
                if( "runtime-component-type".equals( e.getName() ) && id.equals( e.getAttribute( "id" ) ) ) {
                    type = new RuntimeComponentType( id );
                    TYPES.put( id, type );
                }
            }
        }
        return type;
    }

    public static IRuntimeComponent createRuntimeComponent( final IRuntimeComponentVersion version, final Map<String, String> properties ) {
        // The properties are dropped, unlike WTP, where the component keeps them for getProperty.
        return new RuntimeComponent( version );
    }
}
