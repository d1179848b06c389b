/*
 * Adapts a WebLogic server definition so it targets a cloud service identified by the runtime's
 * service URL. initialize wraps the server working copy in a ConfigResource so that the config
 * model's name property reads and writes the working copy's name. setDefaults and getServerPorts
 * both parse the runtime's service URL, one to set the host and default name and the other to
 * report the single service port. canModifyModules rejects modules that are not their own root
 * module, then rejects ADF projects whose targeted WebLogic runtime is older than 10.3.6.
 * modifyModules does no work.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.IOracleCloudServerConfig;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;
import oracle.eclipse.tools.weblogic.WebLogicServerVersion;
import oracle.eclipse.tools.weblogic.server.internal.AbstractWeblogicServer;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerRuntime;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.ServerUtil;

public class OracleCloudServer extends AbstractWeblogicServer
{
    /**
     * Minimum WebLogic version for ADF projects, converted with WebLogicServerVersion.convert on
     * each check.
     */
    private static final String CLOUD_WLS_INSTANCE_VERSION = "10.3.6";

    /**
     * Assigned in initialize; stays null until initialize has run.
     */
    private IOracleCloudServerConfig config;
    
    public OracleCloudServer()
    {
    }

    @Override
    protected void initialize()
    {
        super.initialize();
        
        // The resource binds only the name property; binding any other config property throws
        // IllegalStateException.
        final ConfigResource resource = new ConfigResource( getServerWorkingCopy() );
        this.config = IOracleCloudServerConfig.TYPE.instantiate( resource );
    }

    @Override
    public void setDefaults( final IProgressMonitor monitor )
    {
        super.setDefaults( monitor );

        // Set before the runtime lookup, so this attribute is stored even when the service URL is
        // missing or malformed.
        getServerWorkingCopy().setAttribute( "auto-publish-setting", 1 );

        // The cast requires the runtime to adapt to OracleCloudRuntime; the monitor is passed so
        // the adapter can be loaded if needed.
        final OracleCloudRuntime rt = (OracleCloudRuntime) getServer().getRuntime().loadAdapter( OracleCloudRuntime.class, monitor );
        final String serviceUrl = rt.getServiceURL();
        
        // Without a service URL, host and name keep whatever super.setDefaults left.
        if( serviceUrl == null )
        {
            return;
        }
        
        try
        {
            // A malformed URL is caught below and leaves host and name unchanged.
            final URL url = new URL( serviceUrl );
            final String host = url.getHost();
            getServerWorkingCopy().setHost( host );
            // Called after setHost so the generated default name is computed with the new host.
            ServerUtil.setServerDefaultName( getServerWorkingCopy() );
        }
        catch( MalformedURLException e )
        {
            // ignore
        }
    }

    public IOracleCloudServerConfig getConfig()
    {
        return this.config;
    }

    @Override
    public ServerPort[] getServerPorts()
    {
        final IRuntime rt = getServer().getRuntime();
        final OracleCloudRuntime crt = rt.getAdapter( OracleCloudRuntime.class );
        final String serviceUrl = crt.getServiceURL();
        
        try
        {
            final URL url = new URL( serviceUrl );
            final String protocol = url.getProtocol();
            int port = url.getPort();
            
            if( port == -1 )
            {
                port = ( "http".equals( protocol ) ? 80 : 443 ); 
            }
            
            final ServerPort serverPort = new ServerPort( "CloudServicePort", "Oracle Cloud", port, protocol );
            
            return new ServerPort[] { serverPort };
        }
        catch( MalformedURLException e )
        {
            // A malformed service URL yields no ports rather than an exception.
            return new ServerPort[ 0 ];
        }
    }

    @Override
    public IStatus canModifyModules( IModule[] add, IModule[] remove )
    {
        IStatus sts = super.canModifyModules( add, remove );
        // Identity comparison: any status object other than the shared OK_STATUS, even one with OK
        // severity, is returned unchanged.
        if (sts != Status.OK_STATUS)
        {
            return sts;
        }

        try 
        {   
            if ( add != null && add.length > 0 ) 
            {
                // The working copy is used only to ask for each added module's root modules.
                IServerWorkingCopy wc = this.getServer().createWorkingCopy();
                for ( IModule a : add )
                {
                    IModule[] parents = wc.getRootModules(a, null);
                    if ( parents != null ) 
                    {
                        boolean supported = false;
                        for ( IModule m : parents )
                        {
                            // A module counts as supported only when it appears, by identity,
                            // among its own roots; a web module nested in an EAR has only the EAR
                            // as root and is rejected. A null parents array skips the check.
                            if ( m == a ) 
                            {
                                supported = true;
                                break;
                            }
                        }
                        if (!supported) 
                        {
                            return CloudPlugin.createErrorStatus("Cannot add child module to Cloud Server", new Exception());
                        }
                    }
                }
            }
        }
        catch (CoreException e) 
        {
            // Any CoreException from creating the working copy or resolving roots becomes a
            // generic error status.
            return CloudPlugin.createErrorStatus("Cannot add module to Cloud Server", new Exception());
        }
        // The ADF version check runs only after the structural checks pass; the remove array is
        // never inspected here.
        if (add != null)
        {
            IStatus ret = checkAdfVersion(add);
            if (ret != Status.OK_STATUS) 
            {
                return ret;
            }
        }
        return Status.OK_STATUS;
    }
    
    private IStatus checkAdfVersion(IModule[] add)
    {      
        for ( IModule m : add)
        {
            IProject proj = m.getProject();
            // A project with either the EAR or the web ADF facet is checked.
            IProjectFacetVersion adfEarVer = FacetedProjectUtilities.getProjectFacetVersion(proj, "oracle.adf.ear");
            IProjectFacetVersion adfWebVer = FacetedProjectUtilities.getProjectFacetVersion(proj, "oracle.adf.web");
            if (adfEarVer != null|| adfWebVer != null)
            {
                IFacetedProject facetedProject = null;
                try
                {
                    // A CoreException while reading facets or runtimes skips this module instead
                    // of failing the whole check.
                    facetedProject = ProjectFacetsManager.create( proj );
                    for (org.eclipse.wst.common.project.facet.core.runtime.IRuntime frt : facetedProject.getTargetedRuntimes())
                    {
                        IRuntime rt = RuntimeBridgeUtil.bridge(frt);
                        String wlsRtTypeId = rt.getRuntimeType().getId();
                        // Only runtimes whose type id starts with this prefix are compared; other
                        // targeted runtimes are ignored.
                        if (wlsRtTypeId.startsWith("com.bea.weblogic"))
                        {
                            WeblogicServerRuntime wsr = rt.getAdapter( WeblogicServerRuntime.class );
                            WebLogicServerVersion wlsVersion = wsr.getWebLogicServerInstall().getVersion();
                            WebLogicServerVersion cloudWlsVersion = WebLogicServerVersion.convert(CLOUD_WLS_INSTANCE_VERSION);
                            // For example, a runtime at 10.3.5 is below 10.3.6 and is rejected,
                            // while 10.3.6 or later passes.
                            if (wlsVersion.compareTo(cloudWlsVersion) < 0)
                            {
                                return CloudPlugin.createErrorStatus("ADF version of the selected project is not supported by Oracle Cloud Java Service", null);
                            }
                        }
                    }
                }
                catch (CoreException e){};     
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Empty body: adding or removing modules triggers no server-side work.
     */
    public void modifyModules( IModule[] add, IModule[] remove, IProgressMonitor monitor ) throws CoreException
    {
    }

    static final class ConfigResource extends Resource
    {
        final IServerWorkingCopy wc;

        public ConfigResource( final IServerWorkingCopy wc )
        {
            // Created with a null parent, so this resource is a root.
            super( null );

            this.wc = wc;
        }

        @Override
        protected PropertyBinding createBinding( final Property property )
        {
            // Property definitions are compared by identity against the model's name property.
            if( property.definition() == IOracleCloudServerConfig.PROP_NAME )
            {
                return new ValuePropertyBinding()
                {
                    @Override
                    public String read()
                    {
                        return ConfigResource.this.wc.getName();
                    }

                    @Override
                    public void write( final String value )
                    {
                        ConfigResource.this.wc.setName( value );
                    }
                };
            }

            // Every property other than name is unsupported by this resource.
            throw new IllegalStateException();
        }

        @Override
        public <A> A adapt( final Class<A> adapterType )
        {
            // Lets model code reach the underlying working copy; all other adapter requests go to
            // the superclass.
            if( adapterType == IServerWorkingCopy.class )
            {
                return (A) this.wc;
            }

            return super.adapt( adapterType );
        }
    }

}
