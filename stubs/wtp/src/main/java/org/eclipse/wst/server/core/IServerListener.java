/* Stand-in for WTP's org.eclipse.wst.server.core.IServerListener: told of a server's state changes. */
package org.eclipse.wst.server.core;

public interface IServerListener {

    void serverChanged( ServerEvent event );
}
