/* Stand-in for WTP's org.eclipse.wst.server.core.util.WebResource: a file of a web module, by its path in the module. */
package org.eclipse.wst.server.core.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;

public class WebResource implements IModuleArtifact {

    private final IModule module;
    private final IPath path;

    public WebResource( final IModule module, final IPath path ) {
        this.module = module;
        this.path = path;
    }

    public IModule getModule() {
        return this.module;
    }

    public IPath getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        return "WebResource[" + this.module + ", " + this.path + "]";
    }
}
