/* Stand-in for IWlsJMXHelper of the sibling plug-in oracle.eclipse.tools.weblogic: the management connection of a deployment helper. */
package oracle.eclipse.tools.weblogic.server;

import java.io.IOException;

public interface IWlsJMXHelper {

    /** Connects to the administration server, failing when it cannot be reached or refuses the credentials. */
    void createConnector() throws IOException;
}
