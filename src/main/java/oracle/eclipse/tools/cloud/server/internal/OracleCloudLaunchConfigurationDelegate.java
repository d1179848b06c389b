/*
 * Launches a cloud server: resolves the configuration's server, has its OracleCloudServerBehaviour
 * connect, then polls once a second for up to about 60 seconds until the state is STARTED.
 */
package oracle.eclipse.tools.cloud.server.internal;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerUtil;

public class OracleCloudLaunchConfigurationDelegate extends
    LaunchConfigurationDelegate
{
  @Override
  public void launch( ILaunchConfiguration configuration, String mode,
      ILaunch launch, IProgressMonitor monitor ) throws CoreException
  {
    IServer server = ServerUtil.getServer( configuration );
    if( server == null )
    {
      throw new CoreException( CloudPlugin.createErrorStatus(
        "Server instance is invalid", null ) );
    }
    OracleCloudServerBehaviour serverBehavior = server
        .getAdapter( OracleCloudServerBehaviour.class );
    
    serverBehavior.connectToCloudServer( launch, mode, monitor );
    // Wait for server to start
    int timeout = 60;
    while( timeout > 0 )
    {
      if( server.getServerState() == IServer.STATE_STARTED )
        return;
      try
      {
        // An interrupted sleep skips the decrement, so interruptions lengthen the wait rather than
        // end it.
        Thread.sleep( 1000 );
        timeout--;
      }
      catch( InterruptedException e )
      {
      }
    }
  }
}
