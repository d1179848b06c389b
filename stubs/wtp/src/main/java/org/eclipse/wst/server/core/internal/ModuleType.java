/* Stand-in for WTP's server core internals: a module type (id and version). */
package org.eclipse.wst.server.core.internal;

import java.util.Objects;

import org.eclipse.wst.server.core.IModuleType;

public final class ModuleType implements IModuleType {

    private final String id;
    private final String version;

    public ModuleType( final String id, final String version ) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return this.id;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals( final Object obj ) {
        return obj instanceof ModuleType && this.id.equals( ( (ModuleType) obj ).id )
            && Objects.equals( this.version, ( (ModuleType) obj ).version );
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id + " " + this.version;
    }
}
