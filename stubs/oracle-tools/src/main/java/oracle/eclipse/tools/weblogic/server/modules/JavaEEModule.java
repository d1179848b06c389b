/* Stand-in for JavaEEModule of the sibling plug-in oracle.eclipse.tools.weblogic: an application or shared library deployed on a server, by name and type. */
package oracle.eclipse.tools.weblogic.server.modules;

import org.eclipse.wst.server.core.IServer;

public class JavaEEModule {

    private final String name;
    private final String type;
    private final IServer server;

    public JavaEEModule(final String name, final String type, final IServer server) {
        this.name = name;
        this.type = type;
        this.server = server;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public IServer getServer() {
        return this.server;
    }

    /** Nothing here reads the flag back. */
    public void setSharedLibrary(final boolean sharedLibrary) {
    }

    public String label() {
        return this.name;
    }

    @Override
    public String toString() {
        return label();
    }
}
