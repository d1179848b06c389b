/* Stand-in for WTP's server core internals: a module made from a workspace project (its id and name are
   the project's name; its type comes from the project's Java EE facet). */
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;

public class Module implements IModule {

    private final String id;
    private final String name;
    private final IModuleType type;
    private final IProject project;

    public Module( final String id, final String name, final IModuleType type, final IProject project ) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.project = project;
    }

    /**
     * Returns the id as given, while WTP's Module prefixes it with its factory's id and a colon.
     */
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public IModuleType getModuleType() {
        return this.type;
    }

    public IProject getProject() {
        return this.project;
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public <T> T getAdapter( final Class<T> adapter ) {
        if( adapter.isInstance( this ) ) {
            return (T) this;
        }
        if( adapter == IProject.class ) {
            return (T) this.project;
        }
        return Platform.getAdapterManager().getAdapter( this, adapter );
    }

    @Override
    public boolean equals( final Object obj ) {
        // Unlike WTP's Module, this also compares module type ids.
        return obj instanceof Module && this.id.equals( ( (Module) obj ).getId() )
            && this.type.getId().equals( ( (Module) obj ).getModuleType().getId() );
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "Module[" + this.name + ", " + this.type + "]";
    }
}
