/* Stand-in for WTP's org.eclipse.wst.server.core.ServerEvent: a server state, publish state or status change. */
package org.eclipse.wst.server.core;

public class ServerEvent {

    private final IServer server;
    private final int state;

    public ServerEvent( final IServer server, final int state ) {
        this.server = server;
        this.state = state;
    }

    public IServer getServer() {
        return this.server;
    }

    public int getState() {
        return this.state;
    }
}
