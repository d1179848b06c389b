/*
 * Lazily built singleton that hands out whitelist scanners and deployers. Scanners are cached per
 * runtime, so repeated requests share one WhitelistScanner until dispose drops it. A project is
 * mapped to a runtime through its targeted facet runtimes, taking the first that adapts to
 * OracleCloudRuntime. Deployers are not cached.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.osgi.framework.Bundle;

public class NuviaqToolsFactory
{
  /**
   * Built on the first getInstance call; synchronizing that method keeps two threads from creating
   * separate factories.
   */
  private static NuviaqToolsFactory factory = null;
  /**
   * Keyed by the runtime's equals and hashCode; every method that touches it is synchronized.
   */
  private Map<OracleCloudRuntime,IWhitelistScanner> scannerCache = 
      new HashMap<OracleCloudRuntime, IWhitelistScanner>();
  public static synchronized NuviaqToolsFactory getInstance()
  {
    if( factory == null )
    {
      factory = new NuviaqToolsFactory();
    }
    return factory;
  }
  
  private NuviaqToolsFactory()
  {
  }
  
  public synchronized IWhitelistScanner createWhitelistScanner( OracleCloudRuntime runtime )
    throws CoreException
  {
    try
    {
      // A cached scanner is returned at once, so the failures handled below only occur on the
      // first request for a runtime or the first after dispose.
      if(scannerCache.get(runtime)!=null)
        return scannerCache.get(runtime);
      IWhitelistScanner ret = new WhitelistScanner( runtime );
      scannerCache.put(runtime, ret);
      return ret;
    }
    catch( Exception e )
    {
      String msg = "Error finding Cloud SDK classes";
      throw new CoreException( CloudPlugin.createErrorStatus( msg, e ) );
    }
    catch( Throwable e )
    {
      // Errors rather than exceptions, such as a class that cannot be loaded, land here; only
      // their message is kept, wrapped in a new Exception.
      String msg = "Oracle Cloud SDK location specified in runtime properties is no longer valid";
      throw new CoreException( CloudPlugin.createErrorStatus( msg, new Exception(e.getMessage()) ) );
    }
  }
  
  public IWhitelistScanner createWhitelistScanner( IProject project )
    throws CoreException
  {
    IFacetedProject facetedProject = null;
    try
    {
      facetedProject = ProjectFacetsManager.create( project );
    }
    catch( CoreException e )
    {
      return null;
    }
    // Returns null when the project is not faceted, facet lookup fails, or no targeted runtime
    // bridges to a server runtime that adapts to OracleCloudRuntime.
    if( facetedProject == null )
      return null;
    for( IRuntime rt : facetedProject.getTargetedRuntimes() )
    {
      org.eclipse.wst.server.core.IRuntime srt = RuntimeBridgeUtil.bridge( rt );
      if( srt == null )
        continue;
      OracleCloudRuntime runtime = (OracleCloudRuntime) srt.loadAdapter(
        OracleCloudRuntime.class, new NullProgressMonitor() );
      if( runtime != null )
        return createWhitelistScanner( runtime );
    }
    return null;
  }
  
  public synchronized INuviaqDeployer createDeployer()
  {
    return new NuviaqDeployer();
  }

  /**
   * Resolves the bundle's root entry to a file URL through FileLocator and returns its file part
   * as a path, or null on I/O failure.
   */
  protected static Path getPluginPath( Bundle bundle )
  {
    try
    {
      URL installURL = bundle.getEntry( "/" );
      URL localURL = FileLocator.toFileURL( installURL );
      return new Path( localURL.getFile() );
    }
    catch( IOException ex )
    {
      return null;
    }
  }

  /**
   * Uses the bundle's own file location in canonical form; null on I/O failure.
   */
  protected static IPath getJarredPluginPath( Bundle bundle )
  {
    try
    {
      File file = FileLocator.getBundleFile( bundle );
      return new Path( file.getCanonicalPath() );
    }
    catch( IOException ex )
    {
      return null;
    }
  }
  
  /**
   * The next request for this runtime then builds a new scanner.
   */
  public synchronized void dispose( OracleCloudRuntime runtime )
  {
    scannerCache.remove(runtime);
  }
}
