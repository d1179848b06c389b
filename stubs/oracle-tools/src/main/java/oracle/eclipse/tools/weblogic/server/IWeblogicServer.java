/* Stand-in for IWeblogicServer of the sibling plug-in oracle.eclipse.tools.weblogic: the WebLogic server type of WTP (declared in this bundle's plugin.xml). */
package oracle.eclipse.tools.weblogic.server;

import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.ServerCore;

public interface IWeblogicServer {

    String RUNTIME_TYPE_ID = "com.bea.weblogic";

    String TYPE_ID = "com.bea.weblogic.server";

    IServerType TYPE = ServerCore.findServerType(TYPE_ID);
}
