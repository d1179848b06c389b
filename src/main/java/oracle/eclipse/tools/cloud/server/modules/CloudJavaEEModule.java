package oracle.eclipse.tools.cloud.server.modules;

import oracle.eclipse.tools.weblogic.server.modules.JavaEEModule;

import org.eclipse.wst.server.core.IServer;

/**
 * An application deployed on the cloud service that the server does not hold as a workspace module.
 */
public class CloudJavaEEModule extends JavaEEModule
{
    public CloudJavaEEModule( final String name, final String type, final IServer server )
    {
        super( name, type, server );
    }
}
