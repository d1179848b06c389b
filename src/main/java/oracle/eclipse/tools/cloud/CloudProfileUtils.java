/*
 * Creates cloud profiles and manages the WTP runtimes and servers bound to them, and stores each
 * profile's password in Equinox secure storage. A runtime is tied to a profile through its
 * OracleCloudRuntime adapter config, which holds a profile id and a service name. Lookups and
 * deletion therefore go from server to runtime to adapter, then compare the stored profile id.
 * createServer and removeServersFor do their work in a WorkspaceJob and join it, so the caller
 * blocks until the job ends. When the cloud.deployment.password system property is set, it
 * replaces the stored password for reads, and writes to storage are skipped.
 */
package oracle.eclipse.tools.cloud;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.server.internal.NuviaqToolsFactory;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.util.WtpUtil;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.ResourceManager;
import org.eclipse.wst.server.core.internal.RuntimeWorkingCopy;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * Needed because the code uses the internal WTP classes ResourceManager and RuntimeWorkingCopy.
 */
@SuppressWarnings("restriction")
public class CloudProfileUtils
{
    public static ICloudProfile newProfile()
    {
        final ICloudProfile profile = ICloudProfile.TYPE.instantiate();
        
        // The id comes from the clock in milliseconds, so it is unique only if no two profiles are
        // created in the same millisecond.
        final String id = "ORACLE_CLOUD_" + System.currentTimeMillis();
        profile.setId( id );
        
        // A password set as a system property is copied into the new profile; otherwise the
        // profile has no password set here.
        final String passwd = System.getProperty("cloud.deployment.password");

        if( passwd != null )
        {
            profile.setPassword( passwd );
        }
        
        return profile;
    }
    
    public static IServer createServer( final CloudService service )
    {
        // A one-element array lets the anonymous job, which can only capture final locals, hand
        // its server back to this method.
        final IServer[] ret = new IServer[ 1 ];

        Job job = new WorkspaceJob( "Create new cloud server" ) 
        {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
            {
                final ICloudProfile profile = service.connection().profile();
                final String profileId = profile.getId().content();
                final String profileNameBase = profile.getIdentityDomain().content();
                
                String name = OracleCloudTools.RUNTIME_TYPE.getName();
                // For example, runtime type name R, identity domain d and service s give the name
                // "R (d-s)".
                name = name + " (" + profileNameBase + "-" + service.getName() + ")";
                
                // An existing runtime with the same profile id and service is reused, so servers
                // for one service share one runtime and a new one is built only on a miss.
                IRuntime rt = findServerRuntimeForProfile( profileId, service.getName() );
                
                if( rt == null )
                {
                    final String id = WtpUtil.findUniqueRuntimeName( name );
                    RuntimeWorkingCopy rtwc = (RuntimeWorkingCopy) OracleCloudTools.RUNTIME_TYPE.createRuntime( id, new NullProgressMonitor() );
                    rtwc.setName( id );
                    
                    // The profile id and service must be written to the adapter config before the
                    // save, because every lookup in this class matches runtimes by these two
                    // values.
                    OracleCloudRuntime crt = (OracleCloudRuntime)rtwc.loadAdapter( OracleCloudRuntime.class, monitor );
                    IOracleCloudTargetConfig cfg = crt.getConfig();
                    cfg.setProfileId( profileId );
                    cfg.setService( service.getName() );
                
                    rt = rtwc.save( true, monitor );
                }

                // The base name is the service's type label, made unique among existing servers.
                String serverName = WtpUtil.findUniqueServerName( service.getTypeLabel() );
                         
                boolean showServiceName = false;
                
                // The service name is appended only when another service on the same connection
                // has the same type label. For example, two services labelled L give "L [s1]" and
                // "L [s2]", while a lone service stays "L".
                for( CloudService cs : (List<CloudService>)(List)service.connection().services().content() )
                {
                    if( cs != service && cs.getTypeLabel().equals( service.getTypeLabel() ) )
                    {
                        showServiceName = true;
                        break;
                    }
                }
                
                if( showServiceName )
                {
                    serverName = serverName + " [" + service.getName() + "]";
                }
                
                IServerWorkingCopy swc = OracleCloudTools.SERVER_TYPE.createServer( serverName, null, new NullProgressMonitor() );
                swc.setAttribute( "auto-publish-setting", 1 );
                swc.setName( serverName );
                swc.setRuntime( rt );
                final IServer server = swc.save( true, monitor );
                
                // The server is recorded before the wait, so the caller gets it even if it never
                // reaches the started state.
                ret[ 0 ] = server;
                
                // Loads the behaviour delegate; the loop below then only polls the state and does
                // not itself start anything.
                server.loadAdapter( ServerBehaviourDelegate.class, monitor );
                
                long t1 = System.currentTimeMillis();
                    
                // Wait up to five seconds for the server to report it has started.
                while( true )
                {
                    if( server.getServerState() == IServer.STATE_STARTED )
                    {
                        break;
                    }
                        
                    try
                    {
                        // Polls every 200 ms, so at most about 25 checks run before the 5000 ms
                        // limit ends the loop.
                        Thread.sleep( 200 );
                    }
                    catch( InterruptedException e )
                    {
                        // Ignore.
                    }
                        
                    // An interrupt is swallowed above, so the loop still runs until the server
                    // starts or the timeout passes. The job returns OK in both cases.
                    long t2 = System.currentTimeMillis();
                        
                    if( ( t2 - t1 ) > 5000 )
                    {
                        break;
                    }
                }
                
                return Status.OK_STATUS;
            }
        };
        
        job.schedule();
        
        try
        {
            // Blocks until the job ends. If the wait is interrupted, the interrupt flag is
            // restored and ret[0] may still be null.
            job.join();
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        
        return ret[ 0 ];
    }
    
    public static IServer removeServersFor( final ICloudProfile profile )
    {
        final IServer[] ret = new IServer[ 1 ];

        Job job = new WorkspaceJob( "Delete Cloud server instances.." ) 
        {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
            {
                try
                {
                    String profileId = profile.getId().content();
                    
                    for( IServer s : ServerCore.getServers() )
                    {
                        if( s.getRuntime() != null )
                        {
                            // Servers whose runtime has no cloud adapter give null and are
                            // skipped.
                            OracleCloudRuntime crt = (OracleCloudRuntime)s.getRuntime().loadAdapter(OracleCloudRuntime.class, monitor );
                            
                            if( crt != null )
                            {
                                String profileName = crt.getConfig().getProfileId().content();
                                
                                if( profileName.equals( profileId ) )
                                {
                                    // The server is deleted before its runtime, and the adapter is
                                    // disposed through the factory before the runtime itself is
                                    // deleted.
                                    s.delete();
                                    
                                    IRuntime rt = crt.getRuntime();
                                    
                                    if( rt instanceof IRuntimeWorkingCopy )
                                    {
                                        // Deletion goes to the original runtime, not to an unsaved
                                        // working copy of it.
                                        rt = ((IRuntimeWorkingCopy)rt).getOriginal();
                                    }
                                    
                                    NuviaqToolsFactory.getInstance().dispose( crt );
                                    rt.delete();
                                }
                            }
                        }
                    }
                    
                    // Remove any remaining runtimes that have this profile.
    
                    for( IRuntime rt : ResourceManager.getInstance().getRuntimes() )
                    {
                        // This second pass reaches runtimes that no server referenced, since the
                        // first pass deletes only runtimes found through servers.
                        OracleCloudRuntime crt = (OracleCloudRuntime)rt.loadAdapter(OracleCloudRuntime.class, new NullProgressMonitor() );
                        
                        if( crt != null )
                        {
                            String pid = crt.getConfig().getProfileId().content();
                            
                            if( profileId.equals( pid ) )
                            {
                                rt.delete();
                            }
                        }
                    }
                }
                catch( CoreException ce )
                {
                    ce.printStackTrace();
                    // The first CoreException ends both passes, and its status becomes the job's
                    // result.
                    return ce.getStatus();
                }
                
                return Status.OK_STATUS;
            }
        };
        
        job.schedule();
        
        try
        {
            job.join();
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        
        return ret[ 0 ];
    }
    
    public static String getSecurePassword( final ICloudProfile profile )
    {
        String passwd = System.getProperty( "cloud.deployment.password" );
        
        if( passwd != null )
        {
            return System.getProperty( "cloud.deployment.password" );
        }
        
        // Otherwise the password is read from the secure-storage node that is keyed by the profile
        // id.
        String pathName = getPath( profile );
        return OracleCloudTools.getSecurePassword( pathName );
    }
    
    public static void saveSecurePassword( final ICloudProfile profile, String newPasswd )
    {
        String passwd = System.getProperty( "cloud.deployment.password" );
        
        // With the override property set, secure storage is left unchanged, including for a null
        // password.
        if( passwd != null )
        {
            return;
        }
        
        try
        {
            String pathName = getPath( profile );
            ISecurePreferences root = SecurePreferencesFactory.getDefault();
            ISecurePreferences node = root.node( pathName );
            
            if( newPasswd == null )
            {
                // A null password removes the whole node for this profile.
                node.removeNode();
            }
            else
            {
                // The third argument asks secure storage to encrypt the value.
                node.put( "password", newPasswd, true );
                node.flush();
            }
    
            // Flushing the root is what persists a node removal, which has no node-level flush.
            root.flush();
        }
        catch( Exception e )
        {
            // Failures are logged and not rethrown, so the caller cannot tell whether the password
            // was saved.
            CloudPlugin.log( e );
        }
    }
    
    private static String getPath( final ICloudProfile profile )
    {
        final String baseUrl = "cloud.oracle.com";
        final String profileId = profile.getId().content();
        // The path is the plugin prefix and base host followed by the profile id, so each profile
        // gets its own node.
        final String pathName = "oracle.eclipse.tools.oepe.server.cloud/" + baseUrl + "/" + profileId;
        return pathName;
    }
    
    /**
     * Returns the first runtime whose adapter config matches both the profile id and the service,
     * or null if none does. Runtimes without the cloud adapter are skipped.
     */
    public static IRuntime findServerRuntimeForProfile( final String profile,
                                                        final String service )
    {
        for( IRuntime rt : ServerCore.getRuntimes() )
        {
            OracleCloudRuntime crt = (OracleCloudRuntime)rt.loadAdapter(OracleCloudRuntime.class, new NullProgressMonitor() );
            
            if( crt != null )
            {
                String pid = crt.getConfig().getProfileId().content();
                String sid = crt.getConfig().getService().content();
                
                if( pid.equals( profile ) && sid.equals( service ) )
                {
                    return rt;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Collects every server whose runtime's adapter config has this profile id. Servers with no
     * runtime or a non-cloud runtime are left out, and the list is empty when nothing matches.
     */
    public static List<IServer> findServersForProfile( final String profile )
    {
        final List<IServer> ret = new ArrayList<IServer>();
        
        for( IServer s : ServerCore.getServers() )
        {
            IRuntime rt = s.getRuntime();
            
            if( rt == null )
            {
                continue;
            }
            
            OracleCloudRuntime crt = (OracleCloudRuntime)rt.loadAdapter(OracleCloudRuntime.class, new NullProgressMonitor() );
            
            if( crt != null )
            {
                String pid = crt.getConfig().getProfileId().content();
                
                if( pid.equals( profile ) )
                {
                    ret.add( s );
                }
            }
        }
        
        return ret;
    }

}
