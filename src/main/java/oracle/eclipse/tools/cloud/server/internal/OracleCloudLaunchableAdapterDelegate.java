/*
 * Gives the browser address for a servlet or web resource on the cloud runtime. getLaunchable
 * checks that the server's runtime adapts to OracleCloudRuntime, stores the server adapter, and
 * wraps a CloudWebUrlProvider in an HttpLaunchable. The provider asks the deployer to describe the
 * root application and takes the reported URL ending with the web context root, else appends the
 * context root to the service URL. constructUrlForModule then maps a localhost host onto the
 * service URL and adds the servlet alias, servlet class path or resource path.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.weblogic.server.internal.UrlPathEncoder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.jst.server.core.Servlet;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.IURLProvider2;
import org.eclipse.wst.server.core.model.LaunchableAdapterDelegate;
import org.eclipse.wst.server.core.util.HttpLaunchable;
import org.eclipse.wst.server.core.util.WebResource;

/**
 * Returns a launchable URL for Cloud modules
 * 
 */
public class OracleCloudLaunchableAdapterDelegate extends
    LaunchableAdapterDelegate
{
  /**
   * Rewritten on every getLaunchable call; each provider copies it when built, so later calls do
   * not affect providers already handed out.
   */
  private OracleCloudServer cloudServer = null;

  @Override
  public Object getLaunchable( IServer server, IModuleArtifact moduleArtifact )
      throws CoreException
  {
    IRuntime runtime = server.getRuntime();
    OracleCloudRuntime cloudRuntime = (OracleCloudRuntime) runtime
        .loadAdapter( OracleCloudRuntime.class, new NullProgressMonitor() );
    if( cloudRuntime == null )
      return null;

    cloudServer = (OracleCloudServer) server.loadAdapter(
        OracleCloudServer.class, new NullProgressMonitor() );
    // Other artifact kinds get no launchable.
    if( moduleArtifact instanceof Servlet
        || moduleArtifact instanceof WebResource )
    {
      return new HttpLaunchable( new CloudWebUrlProvider( cloudRuntime,
          moduleArtifact ) );
    }
    return null;
  }

  class CloudWebUrlProvider implements IURLProvider2
  {
    OracleCloudRuntime cloudRuntime;
    IModuleArtifact    moduleArtifact;
    OracleCloudServer  cloudServer = OracleCloudLaunchableAdapterDelegate.this.cloudServer;

    public CloudWebUrlProvider( OracleCloudRuntime runtime,
        IModuleArtifact moduleArtifact )
    {
      cloudRuntime = runtime;
      this.moduleArtifact = moduleArtifact;
    }

    /**
     * The module argument is ignored, so getLaunchableURL can pass null; the artifact given at
     * construction decides the URL, and any failure is logged and gives null.
     */
    public URL getModuleRootURL( IModule module ) 
    {
      URL url = null;
      try
      {
        INuviaqDeployer deployer = cloudRuntime.getNuviaqDeployer();
        IModule root = moduleArtifact.getModule();
        // If the artifact's module sits inside other modules, the first root module's name is the
        // application name sent to describeApplication.
        IModule[] rootModules = cloudServer.getRootModules( moduleArtifact.getModule() );
        if( rootModules != null && rootModules.length > 0 )
          root = rootModules[ 0 ];

        List<String> urls = Collections.EMPTY_LIST;
        try
        {
          HashMap map = deployer.describeApplication(
              cloudRuntime.getTenantName(), cloudRuntime.getServiceName(),
              root.getName() );
          urls = (List<String>) map.get( "URLs" );
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }

        if( urls.size() > 0 )
        {
          J2EEFlexProjDeployable deployable = new J2EEFlexProjDeployable(
              moduleArtifact.getModule().getProject() );
          String webContextRoot = deployable.getContextRoot();
          for( String webUrl : urls )
          {
            if( webUrl.endsWith( webContextRoot ) )
            {
              url = constructUrlForModule( cloudRuntime, webUrl,
                moduleArtifact );
              return url;
            }
          }
        }
        // No matching application URL from the server; build it from the service URL and context root.
        CloudPlugin.logWarning(
          "Unable to get application URL from Oracle Cloud server. " + 
          "The launch URL is constructed from web project setting.", null);
        String rootPath = cloudRuntime.getServiceURL();
        J2EEFlexProjDeployable deployable = new J2EEFlexProjDeployable(
          moduleArtifact.getModule().getProject() );
        String webContextRoot = deployable.getContextRoot();
        if( webContextRoot.charAt( 0 ) != '/' )
        {
          webContextRoot = "/" + webContextRoot; //$NON-NLS-1$
        }
        rootPath = rootPath + webContextRoot;
        url = constructUrlForModule( cloudRuntime, rootPath, moduleArtifact );
      }
      catch( Exception ce )
      {
        CloudPlugin.log( ce );
      }
      return url;
    }

    public URL getLaunchableURL()
    {
      return getModuleRootURL( null );
    }

  }
  
  private URL constructUrlForModule( OracleCloudRuntime cloudRuntime,
                                   String appBasePath,
                                   IModuleArtifact moduleArtifact )
  {
    try
    {
      URL url = new URL( appBasePath );
      if( url.getHost().equals( "localhost" ) ) //$NON-NLS-1$
      {
        appBasePath = cloudRuntime.getServiceURL() + url.getPath();
      }
      return constructUrlForModule( appBasePath, moduleArtifact );
    }
    catch( Exception e )
    {
      CloudPlugin.log( e );
    }
    return null;
  }

  protected URL constructUrlForModule( String appBasePath,
      IModuleArtifact moduleArtifact )
  {
    try
    {
      URL url = new URL( appBasePath );
      if( moduleArtifact instanceof Servlet )
      {
        Servlet servlet = (Servlet) moduleArtifact;

        String base = null;
        String path = null;
        // servlets with registered aliases revert to that pattern
        if( servlet.getAlias() != null )
        {
          base = normalize( url.getFile() );
          path = normalize( servlet.getAlias() );
          url = new URL( url, base + path );
        }
        else
        {
          // default servlet invocation pattern of "/servlet/servlet-class"
          base = normalize( url.getFile() ) + "/servlet"; //$NON-NLS-1$
          path = normalize( servlet.getServletClassName() );
        }
        url = new URL( url.getProtocol(), url.getHost(), url.getPort(), base
            + path );
      }
      else if( moduleArtifact instanceof WebResource )
      {
        WebResource resource = (WebResource) moduleArtifact;
        String path = normalize( resource.getPath().toPortableString() );
        // A root resource normalizes to an empty path and leaves the base URL as it is.
        if( path.length() != 0 )
        {
          String base = normalize( url.getFile() );
          url = new URL( url.getProtocol(), url.getHost(), url.getPort(), base
              + path );
        }
      }
      // A malformed URL is printed and null is returned.
      return new UrlPathEncoder( url ).asURL();
    }
    catch( MalformedURLException e )
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Removes a trailing slash or else adds a leading one: null and "/" give "", "shop/" gives
   * "shop", "shop" gives "/shop", and "/shop" is unchanged.
   */
  private String normalize( String path )
  {
    if( null == path )
    {
      return "";
    }
    if( path.equals( "/" ) )
    {
      // Return root context path as empty string
      return ""; //$NON-NLS-1$
    }
    if( ( path.length() > 0 ) && path.endsWith( "/" ) )
    {
      // Strip trailing slash
      return path.substring( 0, path.length() - 1 );
    }
    else if( ( path.length() > 0 ) && !path.startsWith( "/" ) )
    {
      // Prepend leading slash
      return "/" + path; //$NON-NLS-1$
    }
    return path;
  }
}
