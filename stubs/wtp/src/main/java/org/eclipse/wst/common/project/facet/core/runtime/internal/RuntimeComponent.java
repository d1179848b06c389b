/* Stand-in for WTP's facet runtime internals: a runtime component (a version; the properties it is made
   with are not read). */
package org.eclipse.wst.common.project.facet.core.runtime.internal;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;

public final class RuntimeComponent implements IRuntimeComponent {

    private final IRuntimeComponentVersion version;

    public RuntimeComponent( final IRuntimeComponentVersion version ) {
        this.version = version;
    }

    public IRuntimeComponentType getRuntimeComponentType() {
        return this.version.getRuntimeComponentType();
    }

    public IRuntimeComponentVersion getRuntimeComponentVersion() {
        return this.version;
    }
}
