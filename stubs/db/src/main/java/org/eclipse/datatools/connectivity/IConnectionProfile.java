/* Stand-in for DTP's org.eclipse.datatools.connectivity.IConnectionProfile: a named set of connection
   properties that connects to a database (state 1 = connected, 0 = disconnected). */
package org.eclipse.datatools.connectivity;

import java.util.Properties;

import org.eclipse.core.runtime.IStatus;

public interface IConnectionProfile {

    Properties getBaseProperties();

    void setBaseProperties(Properties props);

    void setProperties(String type, Properties props);

    boolean isConnected();

    int getConnectionState();

    IStatus connect();

    IConnection createConnection(String factoryId);
}
