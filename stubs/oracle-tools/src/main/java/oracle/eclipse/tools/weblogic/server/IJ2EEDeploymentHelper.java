/* Stand-in for IJ2EEDeploymentHelper of the sibling plug-in oracle.eclipse.tools.weblogic: deploys to a WebLogic administration server. */
package oracle.eclipse.tools.weblogic.server;

public interface IJ2EEDeploymentHelper {

    IWlsJMXHelper getWlsJMXHelper();

    void disconnect();
}
