/* Stand-in for WTP's component model: a reference of a component to another component or an archive. */
package org.eclipse.wst.common.componentcore.internal.resources;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class VirtualReference implements IVirtualReference {

    private final IVirtualComponent referenced;
    private final int dependencyType;
    private final IPath runtimePath;
    private final String archiveName;

    /**
     * Keeps only the referenced side, unlike WTP's VirtualReference, which also records the
     * component that holds the reference.
     */
    public VirtualReference( final IVirtualComponent referenced, final int dependencyType, final IPath runtimePath,
                             final String archiveName ) {
        this.referenced = referenced;
        this.dependencyType = dependencyType;
        this.runtimePath = runtimePath;
        this.archiveName = archiveName;
    }

    public IVirtualComponent getReferencedComponent() {
        return this.referenced;
    }

    public int getDependencyType() {
        return this.dependencyType;
    }

    public IPath getRuntimePath() {
        return this.runtimePath;
    }

    public String getArchiveName() {
        return this.archiveName;
    }
}
