/* Stand-in for WTP's org.eclipse.wst.server.core.ServerPort: a port a server listens on. */
package org.eclipse.wst.server.core;

public class ServerPort {

    private final String id;
    private final String name;
    private final int port;
    private final String protocol;

    public ServerPort( final String id, final String name, final int port, final String protocol ) {
        this.id = id;
        this.name = name;
        this.port = port;
        this.protocol = protocol;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    @Override
    public String toString() {
        return "ServerPort [" + this.name + ", " + this.protocol + ":" + this.port + "]";
    }
}
