/* Stand-in for WTP's facet runtime internals: a runtime component (a version and its properties). */
package org.eclipse.wst.common.project.facet.core.runtime.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;

public final class RuntimeComponent implements IRuntimeComponent {

    private final IRuntimeComponentVersion version;
    private final Map<String, String> properties;

    public RuntimeComponent( final IRuntimeComponentVersion version, final Map<String, String> properties ) {
        this.version = version;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>( properties );
    }

    public IRuntimeComponentType getRuntimeComponentType() {
        return this.version.getRuntimeComponentType();
    }

    public IRuntimeComponentVersion getRuntimeComponentVersion() {
        return this.version;
    }

    public String getProperty( final String name ) {
        return this.properties.get( name );
    }

    public Map<String, String> getProperties() {
        return new HashMap<>( this.properties );
    }
}
