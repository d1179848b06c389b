/* Stand-in for WTP's org.eclipse.wst.server.core.internal.DeletedModule: a module on a server whose
   project no longer exists. */
package org.eclipse.wst.server.core.internal;

public class DeletedModule extends Module {

    public DeletedModule( final String id, final String name, final ModuleType type ) {
        super( id, name, type, null );
    }
}
