/*
 * Connects Eclipse to Java Cloud Service instances: it opens or reuses an SSH tunnel per instance
 * config and returns its local port, creates a remote WebLogic server entry that talks to
 * localhost on a given port, and tears tunnels and servers down when a cloud connection goes away.
 * Tunnels are cached by OracleCloudSshTunnel.Factory, so startSshTunnel, stopSshTunnel and the
 * failure path share that cache and clear it to force a fresh connection. createWeblogicServer
 * points the server at localhost on the port it is given.
 */
package oracle.eclipse.tools.cloud.jaas;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.TreeSet;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.IJaasInstanceConfig;
import oracle.eclipse.tools.cloud.OracleCloudSshTunnel;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.profile.JaasServiceDesc;
import oracle.eclipse.tools.util.WtpUtil;
import oracle.eclipse.tools.weblogic.WebLogicServerUtil;
import oracle.eclipse.tools.weblogic.WebLogicServerVersion;
import oracle.eclipse.tools.weblogic.WlsRuntimeUtil;
import oracle.eclipse.tools.weblogic.server.IJ2EEDeploymentHelper;
import oracle.eclipse.tools.weblogic.server.IWeblogicServer;
import oracle.eclipse.tools.weblogic.server.IWlsJMXHelper;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

public class JaasServiceActivator 
{	
	/**
	 * Start an SSH tunnel to a Java Cloud Service instance
	 */
	public static int startSshTunnel(IJaasInstanceConfig jaasService)
	{
	    // A negative port asks the two-argument overload to pick a free local port itself.
	    return startSshTunnel( jaasService, -1 );
	}

	/**
	 * Start an SSH tunnel to a Java Cloud Service instance and return the local port.
	 */
	public static int startSshTunnel(IJaasInstanceConfig cfg, int localPort)
	{		
		// When this system property is "true", no tunnel is opened and the fixed port 9001 is
		// returned instead.
		String extSSH = System.getProperty("oracle.eclipse.tools.cloud.useExternalSSH");	
		if ("true".equals(extSSH))
		{
			return 9001; // external ssh tunnel has already been established
		}
	
		try
		{			
			// A cached tunnel for this config wins over localPort: it is reconnected if needed and
			// its own port is returned.
			OracleCloudSshTunnel tunnel = OracleCloudSshTunnel.Factory.getConnection(cfg);
			if (tunnel != null)
			{
				if (! tunnel.isConnected())
				{
	    			tunnel.connect();
				}
				return tunnel.getLocalPort();
			}
				
			// probe for the first free local port, starting past the ports used by local remote WebLogic servers
            if (localPort < 0)
    		{
                // The starting point comes from getNextAvailableWlsPort, e.g. 9004 when servers
                // already use 9001 and 9003; the loop has no upper bound and ends only when a bind
                // succeeds.
                for (int nextPort = getNextAvailableWlsPort(9001);; nextPort++)
        		{
                    ServerSocket socket = null;
        		    try
        		    {
        		        // A successful bind shows the port is free at that moment; the finally
        		        // block closes the socket so the tunnel can bind it next, and a failed
        		        // bind is swallowed so the next port is tried.
        		        socket = new ServerSocket(nextPort);
        		        localPort = nextPort;
        		        break;
        		    }
        		    catch (Exception e)
        		    {
        		    }
        		    finally 
        		    {
        		        try
        		        {
        		            if (socket != null)
        		            {
        		                socket.close();
        		            }
        		        }
        		        catch (Exception e) 
        		        {}
        		    }
        		}
    		}
            // Registers a new tunnel under this config in the factory, so later calls take the
            // cached branch above.
            tunnel = 
                OracleCloudSshTunnel.Factory.createConnection(cfg, localPort);
            if (tunnel != null)
            {
                if(! tunnel.isConnected())
                {
                    tunnel.connect();
                }
            }
			// The chosen port is returned even if createConnection gave null.
			return localPort;
		}
		catch (Exception e)
		{	
			// Any failure, including a connect error, is reported with a user@host:port key built
			// from the SSH settings; the cached tunnel is dropped so the next call starts over,
			// and -1 signals failure.
			String user = cfg.getSshUser().content();
			String rhost = cfg.getAdminHost().content();
			int port = cfg.getSshPort().content().intValue();
			String sshTunnelKey = user + "@" + rhost + ":" + port;
			String msg = "Failed to connect to Java Cloud Service %s with SSH tunnel  %s, please check your SSH connection information.";
			JaasServiceActivator.prompt(String.format(msg, cfg.getName(), sshTunnelKey), e);
			OracleCloudSshTunnel.Factory.clearConnection(cfg);
			return -1;
		}			
	}
	
	/**
	 * Close any SSH tunnel if the cloud connection is disconnected or deleted
	 */
	public static void cleanUpSshTunnel(final CloudConnection connection)
	{
		// Nothing to clean up when the connection's service list is not available.
		if (! connection.services().available())
		{
			return;
		}
		try
		{
			for (Object svc : (List) connection.services().content())
			{
				if (svc instanceof JaasServiceDesc)
				{
					final JaasServiceDesc jaas = (JaasServiceDesc)svc;
					// Only services that already have a WebLogic server entry get their tunnel
					// stopped and server removed; the config is looked up through the server's id.
					final WeblogicServer wls = jaas.weblogicServer();						
					if (wls != null)
					{	
						// close the SSH tunnel
						IJaasInstanceConfig jaasCfg = 
						    OracleCloudTools.getJaasConfig( wls.getServer().getId() );
						stopSshTunnel(jaasCfg);
						
						// delete the server from server view
						Job removeWlsServerJon = new Job("Removing server " + wls.getServer().getName())
						{
							@Override
							protected IStatus run(IProgressMonitor monitor)
							{
								try
								{
									if (wls != null)
									{
										wls.getServer().delete();	
									}					
								} 
								catch (CoreException ce) 
					        	{
					        		return CloudPlugin.createErrorStatus("Error removing server", ce);	        			
					        	}
								
								return org.eclipse.core.runtime.Status.OK_STATUS;
							}				
						};
						removeWlsServerJon.schedule();
					}
				}
			}
		}
		catch (Exception e)
		{
			// One failing service ends the loop for the rest; the error is only logged.
			CloudPlugin.log(e);
		}
	}
	
	/**
	 * Print out an error message in UI
	 */
	private static void prompt(final String msg, final Exception e) 
	{
		// MessageDialog must run on the UI thread, so logging and the dialog are deferred to a
		// UIJob and callers on any thread return at once.
		UIJob job = new UIJob("")
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				CloudPlugin.logError(msg, e);
                MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",  msg + "\n" + e.getMessage());
                return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public static void stopSshTunnel(IJaasInstanceConfig cfg)
	{
	    // A disposed config is skipped before any of its properties are read.
	    if (cfg.disposed())
	    {
	        return;
	    }
	    
		OracleCloudSshTunnel tunnel = OracleCloudSshTunnel.Factory.getConnection(cfg);
		if (tunnel != null)
		{
			// Disconnecting and removing from the factory cache go together, so startSshTunnel
			// later creates a new tunnel rather than returning this one.
			tunnel.disconnect();
			OracleCloudSshTunnel.Factory.clearConnection(cfg);
		}
		
		// This is logged even when no tunnel was cached.
		String user = cfg.getSshUser().content();
		String rhost = cfg.getAdminHost().content();
		int port = cfg.getSshPort().content().intValue();
		String sshTunnel = user + "@" + rhost + ":" + port;
		CloudPlugin.logInfo("Stop SSH tunnel to JCS instance " + cfg.getName()  + "(" + sshTunnel + ")");
	}
	
	/**
	 * Returns the first registered runtime whose location is the same file as wlsPath, or null, so
	 * createWeblogicServer can reuse it rather than create another runtime.
	 */
	private static IRuntime findWlsRuntimeAt(final File wlsPath) 
	{
        for (IRuntime rt : ServerCore.getRuntimes()) 
        {
            if (rt.getLocation() != null && rt.getLocation().toFile().equals(wlsPath)) 
            {
                return rt;
            }
        }
        return null;
    }
	
	/**
	 * Create a WebLogic Server instance
	 */
	public static IServer createWeblogicServer(JaasServiceDesc jaasService, int localPort)
	{ 
		try 
		{
		    IJaasInstanceConfig newJaasConfig = jaasService.getJaasConfig();
            String serverId = newJaasConfig.getServerId().content();
            // A server id stored on the config by an earlier call means the server already exists;
            // if that server has since been removed, the lookup is null and a new one is built.
            if (serverId != null) 
            {
                IServer server = ServerCore.findServer(serverId);
                if (server != null) 
                {
                    return server;
                }
            }
            
             // create the server instance
		    if ((newJaasConfig.getWeblogicLocation().content() == null) ||
		        (newJaasConfig.getPrivateKeyLocation().content() == null) ||
		        (newJaasConfig.getPassword().content() == null))
		    {
		        // A missing WebLogic home, private key or password ends with null before any
		        // runtime or server is made.
		        CloudPlugin.createErrorStatus(
                    "Error activating JCS instance",
                    new Exception("Invalid WebLogic configuration."));
	            return null;
		    }
		    
		    // New configuration
		    
		    File wlsPath = newJaasConfig.getWeblogicLocation().content().toFile();
		    final WebLogicServerVersion ver = WebLogicServerVersion.detect(wlsPath);
		    if(ver == null) 
		    {
		        // Thrown into the catch below, so the caller also sees null for an undetectable
		        // WebLogic home.
		        throw new IllegalArgumentException("Invalid WebLogic home: " + wlsPath.getAbsolutePath());
		    }
		    
		    // The display name has the form "label [name]" and is passed through
		    // findUniqueServerName before use.
		    final String name = jaasService.getTypeLabel() + " [" + jaasService.getName() + "]";
		    
		    final Path path = newJaasConfig.getJavaLocation().content();
		    File jvmPath =  path != null ? path.toFile() : null;
		    IRuntime rt = findWlsRuntimeAt(wlsPath);
		    if( rt == null ) 
		    {
		        rt = WlsRuntimeUtil.createWlsRuntime(wlsPath, jvmPath, null, true);
		    }
			// The deployment helper targets localhost on localPort with the config's user and
			// password; a JMX connector is created and the helper disconnected before the server
			// entry is built, so an exception here leaves no server saved.
			IJ2EEDeploymentHelper helper = WebLogicServerUtil.createPublisher(rt,
																				"localhost", 
																				localPort + "",
																				newJaasConfig.getUser().content(),
																				newJaasConfig.getPassword().content(), "http");
			IWlsJMXHelper wlsJMXHelper = helper.getWlsJMXHelper();
			wlsJMXHelper.createConnector();
			helper.disconnect();
		    
			String serverName = WtpUtil.findUniqueServerName(name);
            final IServerWorkingCopy swc = 
            	IWeblogicServer.TYPE.createServer( serverName, null, new NullProgressMonitor() );
            swc.setName(serverName);
            swc.setRuntime(rt);
            swc.setHost("localhost");
            // WebLogic-specific settings go through the adapter of the same working copy and are
            // saved with it.
            final WeblogicServer wlserver = swc.getAdapter( WeblogicServer.class );
            
            wlserver.setRemote(true);
            wlserver.setJcsInstance(true);
            
            // turn off auto-publish
            swc.setAttribute("auto-publish-setting", 1);
            
            
            String password = newJaasConfig.getPassword().content();
            
            // Credentials and port mirror the helper call above, so the saved server reaches the
            // instance through the same localhost port.
            wlserver.setPassword(password);
            wlserver.setPort(localPort);          
            wlserver.setUsername(newJaasConfig.getUser().content());  
            wlserver.setTunneling(true);
            
            // use the content URL, falling back to the secure content URL
            String contentUrl = newJaasConfig.getContentUrl().content();
            if (contentUrl != null)
            {
            	wlserver.setContentUrl(contentUrl);
            }
            else
            {
            	contentUrl = newJaasConfig.getSecureContentUrl().content();
            	if (contentUrl != null)
            	{
            		wlserver.setContentUrl(contentUrl);
            	}
            }
            
            // Saving yields the real server; its id is written back to the config and the config
            // resource saved, so a later call returns this server at the lookup near the top.
            IServer server = swc.save( true, new NullProgressMonitor() );
            
            
            serverId = server.getId();
            
            newJaasConfig.setServerId(serverId);
          
			newJaasConfig.resource().save();

			return server;
		} 
		catch (Exception ce) 
		{
			CloudPlugin.log(ce);
			CloudPlugin.createErrorStatus("Error activating JCS instance", ce);
			return null;
		}	
	}
	
	/**
	 * Find the next available port that can be used by a JCS server to create a tunnel
	 */
	private static int getNextAvailableWlsPort(int port) 
    {
	    // Collects ports at or above the start port that are used by remote WebLogic servers on
	    // localhost or 127.0.0.1.
	    TreeSet<Integer> ports = new TreeSet<Integer>();
	    for (IServer server : ServerCore.getServers()) 
	    {
	        WeblogicServer wls = server.getAdapter(WeblogicServer.class);
	        if (wls != null && wls.isRemote()) 
	        {
	            String host = wls.getHostname();
	            if (host.equals("localhost") || host.equals("127.0.0.1")) 
	            {
	                int port1 = wls.getPort();
	                if (port1 >= port) ports.add(port1);
	            }
	        }
	    }
	    // If the start port is taken, jump past the highest collected port, e.g. start 9001 with
	    // ports {9001, 9003} gives 9004; gaps below are not reused, and a free start port is
	    // returned as is.
	    if (ports.contains(port)) port = ports.last() + 1;
	    return port;
	}
	
}
