/* Stand-in for WTP's facet runtime internals: a runtime component type; versions are made on demand. */
package org.eclipse.wst.common.project.facet.core.runtime.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;

public final class RuntimeComponentType implements IRuntimeComponentType {

    private final String id;
    private final Map<String, IRuntimeComponentVersion> versions = new HashMap<>();

    public RuntimeComponentType( final String id ) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * An undefined version string gets a new version here, unlike WTP, which throws
     * IllegalArgumentException for it.
     */
    public synchronized IRuntimeComponentVersion getVersion( final String version ) {
        return this.versions.computeIfAbsent( version, v -> new IRuntimeComponentVersion() {

            public IRuntimeComponentType getRuntimeComponentType() {
                return RuntimeComponentType.this;
            }

            public String getVersionString() {
                return v;
            }

            @Override
            public String toString() {
                return RuntimeComponentType.this.id + " " + v;
            }
        } );
    }
}
