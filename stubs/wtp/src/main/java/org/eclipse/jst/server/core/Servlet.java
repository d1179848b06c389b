/* Stand-in for JST's org.eclipse.jst.server.core.Servlet: a servlet of a web module, by class name and alias. */
package org.eclipse.jst.server.core;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;

public class Servlet implements IModuleArtifact {

    private final IModule module;
    private final String className;
    private final String alias;

    public Servlet( final IModule module, final String className, final String alias ) {
        this.module = module;
        this.className = className;
        this.alias = alias;
    }

    public IModule getModule() {
        return this.module;
    }

    public String getServletClassName() {
        return this.className;
    }

    public String getAlias() {
        return this.alias;
    }

    @Override
    public String toString() {
        return "Servlet[" + this.className + ", " + this.alias + "]";
    }
}
