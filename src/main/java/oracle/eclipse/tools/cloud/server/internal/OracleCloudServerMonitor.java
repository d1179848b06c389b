/*
 * Keeps one background daemon thread per cloud server. About once a minute, that thread asks the
 * server's Oracle Cloud runtime to list applications and maps the outcome onto the WST server's
 * state and status. The constructor starts the thread and registers runtime and server lifecycle
 * listeners. Removing the runtime or the server sets the exit flag, which the ping loop checks on
 * each round. A change to the runtime resets it, marks the server state unknown, wakes the thread
 * and clears the authentication flag. The exit and authenticationError fields are shared between
 * those listener callbacks and the ping thread.
 */
package oracle.eclipse.tools.cloud.server.internal;

import oracle.cloud.paas.exception.ConnectionException;
import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeLifecycleListener;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.Server;

/*******************************************************************************
 * This class monitors specific Oracle Cloud Server instances. For now, it only pings the server
 * instances to periodically check their status.
 * 
 * @see OracleCloudServerBehaviour
 ******************************************************************************/
public class OracleCloudServerMonitor 
{
  /**
   * the delay between subsequent pings
   * */
  final static int PING_DELAY = 1000 * 60 * 1; // 1 minute
  
  /* Associated WST server and behavior, passed in by the constructor */
  private IServer server;
  
  // the OracleCloudServerBehaviour instance passed in by the constructor
  private OracleCloudServerBehaviour behaviour;
  
  /**
   * Non-null while a ping thread is running; the thread clears it when ping() returns, so
   * startPingThread either creates a fresh thread or just interrupts the live one.
   */
  private Thread pingThread = null;
  /**
   * Set by stop() or by removal of the server or its runtime and never reset here, so the ping
   * loop returns at its next check and any later wakeup starts a thread whose loop ends at once.
   */
  private boolean exit = false;
  /**
   * Set after a failed login; while true the ping loop only sleeps and makes no service call, and
   * only a change to the runtime clears it.
   */
  private boolean authenticationError = false;

  /**
   * Creates a monitor for the given server in the given behavior.
   * 
   * @param server
   * @param behaviour
   */
  public OracleCloudServerMonitor( IServer server, OracleCloudServerBehaviour behaviour )
  {
    this.server = server;
    this.behaviour = behaviour;

    startPingThread();
    
    // monitor if the the rt (which this server belongs to) becomes inactive
    final IRuntime rt = server.getRuntime(); 
    ServerCore.addRuntimeLifecycleListener( 
        new IRuntimeLifecycleListener(){

          @Override
          public void runtimeAdded (IRuntime runtime)
          {
            //nothing to do
          }

          @Override
          public void runtimeRemoved (IRuntime runtime)
          {
            // Identity comparison: only the exact runtime object taken from the server at
            // construction ends the loop.
            if( runtime == rt ){ exit = true; }
          }

          @Override
          public void runtimeChanged (IRuntime runtime)
          {
            /* rt may be a working copy; compare against its original. */
            IRuntime thisRt = rt;
            // A working copy is a separate object from the saved runtime that fires the event, so
            // the identity test below would never match without unwrapping it.
            if( ( thisRt instanceof IRuntimeWorkingCopy ) )
            {
              thisRt = ( ( IRuntimeWorkingCopy ) thisRt ).getOriginal();
            }
            
            if( runtime == thisRt )
            {
              // The cloud runtime adapter is reset before the server is pinged again with its
              // changed settings.
              final OracleCloudRuntime crt = (OracleCloudRuntime) runtime.loadAdapter( OracleCloudRuntime.class, new NullProgressMonitor() );
              crt.reset();
              
              final String msg = Resources.runtimeChanged;
              final Server serverImpl = ( Server ) server;
              serverImpl.setServerStatus( CloudPlugin.createWarningStatus( msg, null ) );
              serverImpl.setServerState( IServer.STATE_UNKNOWN );
              // Interrupts the running thread's sleep, or starts a new thread if none is alive, so
              // the new settings are tried at once instead of after up to a minute.
              startPingThread();
              // Cleared so the loop makes service calls again; without this, a runtime fixed after
              // a login failure would keep sleeping.
              authenticationError = false;
            }
          }
       });
    
    // Removal of this server ends monitoring too; the other server events need no action.
    ServerCore.addServerLifecycleListener( new IServerLifecycleListener()
    {
      @Override public void serverRemoved( IServer removed )
      {
        if( server == removed )
        {
          exit = true;
        }
      }
      
      //ignore other events
      @Override public void serverChanged( IServer server ){;}
      @Override public void serverAdded( IServer server ){;}
    } );
  }

  /**
   * Lets callers force an immediate ping through the same interrupt-or-start logic.
   */
  public void wakeupPingThread()
  {
    startPingThread();
  }
  
  private void startPingThread()
  {
    // The interrupt ends the thread's current Thread.sleep with InterruptedException, which ping()
    // ignores before starting its next round straight away.
    if( pingThread != null )
    {
      pingThread.interrupt();
      return;
    }

    ( (Server) server ).setServerState( IServer.STATE_UNKNOWN );
    pingThread = new Thread( "Oracle Cloud Server Monitor:" + server.getName() ) //$NON-NLS-1$
    {
      public void run()
      {
        ping();

        // may have been restarted while the ping() was running
        pingThread = null;
      }
    };
    // Daemon, so a sleeping monitor does not keep the JVM alive at shutdown.
    pingThread.setDaemon( true );
    pingThread.start();
  }

  /**
   * Loops until exit is set or the server has no runtime or admin URL; each round either only
   * sleeps a minute (after an authentication error) or pings and then sleeps a minute.
   */
  protected void ping()
  {
    boolean logConnectionError = true;
    
    while( !exit )
    {
      try
      {
        final IRuntime rt = server.getRuntime();
        // No runtime, or later an empty admin URL, ends this thread; a later wakeup or runtime
        // change starts a new one.
        if ( rt == null )
          return;
        
        
        if( authenticationError )
        {
          // let the sleep to throw exception on interruption
          Thread.sleep( PING_DELAY );
          continue;
        }
        
        final OracleCloudRuntime cloudRt = (OracleCloudRuntime) rt.loadAdapter( OracleCloudRuntime.class, new NullProgressMonitor() );
        // Holds the runtime's monitor while reading the URL and calling the service, so other code
        // locking the same runtime object waits until the ping finishes.
        synchronized (rt)
        {
          final String adminUrl = cloudRt.getAdminUrl();
          // Exit is checked again inside the lock, so a removal seen while waiting for the monitor
          // ends the loop before any service call.
          if ( adminUrl == null || adminUrl.length() == 0 || exit )
            return;
          
          this.attemptListApplication( cloudRt );
          if( exit )
          {
            return;
          }
        }
        // let the sleep to throw exception on interruption
        Thread.sleep( PING_DELAY ); 
      }
      catch (InterruptedException e)
      {
        //ignore and go to the next iteration
      }
      catch (Exception e)
      {
        // attemptListApplication catches its own exceptions, so this branch sees failures from
        // loading the adapter or reading its settings; only the first per thread is logged, but
        // each one marks the server stopped with an empty OK status.
        if ( logConnectionError )
        {
          final String msg = Resources.errFailToConnectToInstance + "." + e.getMessage(); //$NON-NLS-1$
          CloudPlugin.logWarning( msg, e );
          logConnectionError = false;
        }
        ((Server) server).setServerStatus( new Status(IStatus.OK,"oracle.eclipse.tools.cloud","") ); //$NON-NLS-1$//$NON-NLS-2$
        ((Server) server).setServerState( IServer.STATE_STOPPED );
      }
    }
  }

  /**
   * Uses listing the deployed applications as a liveness check and translates the result or
   * failure into server state and status; every failure path passes through STOPPING before ending
   * in STOPPED.
   */
  private void attemptListApplication( OracleCloudRuntime cloudRt )
  {
    final NuviaqDeployer deployer = (NuviaqDeployer) cloudRt.getNuviaqDeployer();
    try
    {
      // A missing or empty password is reported as an authentication failure without contacting
      // the service.
      if ( cloudRt.getPassword() == null || cloudRt.getPassword().length() == 0 )
      {
        throw new AuthenticationException( "Authentication failed", new Exception( "Password is null." ) ); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
      {
        deployer.listApplications(); // try to resume server status
      }
      
      final Server serverImpl = (Server) server;
      // After a successful call, a status whose message contains "connect" past its first
      // character, such as the earlier "Reconnecting..." warning, is replaced by an info status
      // asking to republish.
      if ( serverImpl.getServerStatus() != null )
      {
        String msg = serverImpl.getServerStatus().getMessage();
        if( msg.indexOf( "connect" ) > 0 ) //$NON-NLS-1$
        {
          serverImpl.setServerStatus( CloudPlugin.createInfoStatus( "Republish" ) ); //$NON-NLS-1$
        }
      }

      // service status is restarting

      if ( deployer.isServiceInstanceRestarting() )
      {
        // A restarting service instance is shown as starting; otherwise the behaviour marks the
        // server started and the status is cleared.
        serverImpl.setServerState( IServer.STATE_STARTING );
        serverImpl.setServerStatus( CloudPlugin.createInfoStatus( "the service is restarting..." ) ); //$NON-NLS-1$
      }
      else
      {
        this.behaviour.setServerStarted();
        serverImpl.setServerStatus( null );
      }
    }
    catch ( AuthenticationException ae )
    {
      ( (Server) server ).setServerState( IServer.STATE_STOPPING );
      ( (Server) server ).setServerStatus( CloudPlugin.createErrorStatus( Resources.errFailToAuthenticate, ae ) );
      String msg = Resources.errFailToAuthenticate;
      ((Server) server).setServerState( IServer.STATE_STOPPED );
      CloudPlugin.logError( msg, (Exception) ae.getCause() ); //$NON-NLS-1$
      // Makes the ping loop stop calling the service until the runtime changes, so a wrong
      // password is not retried every minute.
      authenticationError = true;
    }
    catch ( CoreException ce )
    {
      final Throwable t = ce.getCause();
      // A ConnectionException cause is treated as a disconnect and shown as a warning; any other
      // CoreException shows its own status and is logged as an error.
      if ( t instanceof ConnectionException )  // handle disconnection
      {
        ( (Server) server ).setServerState( IServer.STATE_STOPPING );
        final ConnectionException connException = (ConnectionException)t;
        final String msg = "Connection to Oracle Cloud failed. Reconnecting...";
        ( (Server) server ).setServerState( IServer.STATE_STOPPED );
        ( (Server) server ).setServerStatus( CloudPlugin.createWarningStatus( msg, connException ) );
        CloudPlugin.logWarning( Resources.errFailToConnectToInstance, connException ); //$NON-NLS-1$
      }
      else
      {
        ( (Server) server ).setServerState( IServer.STATE_STOPPING );
        ( (Server) server ).setServerStatus( ce.getStatus() );
        final String msg = Resources.errFailToConnectToInstance + " " + cloudRt.getServiceName(); //$NON-NLS-1$
        ( (Server) server ).setServerState( IServer.STATE_STOPPED );
        CloudPlugin.logError( msg, ce ); //$NON-NLS-1$
      }
    }
    catch ( Exception e )
    {
      ( (Server) server ).setServerState( IServer.STATE_STOPPING );
      final String msg = Resources.errFailToConnectToInstance + " " + cloudRt.getServiceName(); //$NON-NLS-1$
      ( (Server) server ).setServerStatus( CloudPlugin.createErrorStatus( msg, e ) );
      // Unexpected failures are logged only in debug mode; otherwise the error status on the
      // server carries the message.
      if ( OracleCloudTools.isDebugMode() )
      {
        e.printStackTrace();
        CloudPlugin.log( e );
      }
      ( (Server) server ).setServerState( IServer.STATE_STOPPED );
    }
  }

  /**
   * Only sets the flag without interrupting a sleeping thread, so the loop ends at its next check,
   * up to a minute later.
   */
  public void stop()
  {
    exit = true;
  }
  
  /**
   * Message strings loaded by NLS from a bundle named after the monitor's class name.
   */
  private static final class Resources extends NLS
  {
    public static String errFailToConnectToInstance;
    public static String runtimeChanged;
    public static String errFailToAuthenticate;
    
    static{ initializeMessages( OracleCloudServerMonitor.class.getName(), Resources.class ); }
  }
}
