/*
 * Runs the Java Cloud Service SDK's whitelist.jar as an external Java process on a built archive
 * and turns its findings into problem markers on the source project. execute deletes the project's
 * old whitelist markers, runs a full build and builds the command line "java -jar whitelist.jar
 * archive". It then runs that command in the archive's folder and keeps its standard output in
 * scanOutput. If the build left whitelist markers, the exit code is non-zero or the output
 * contains "[WARNING]", createProblemMarkers parses the output and the deployment listeners reveal
 * the problem view. The result is an error status for a non-zero exit, a warning when there are
 * only findings, and OK otherwise.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.ICloudDeploymentListener;
import oracle.eclipse.tools.cloud.IOracleCloudTargetConfig;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.java.JavaCloudServiceSdk;
import oracle.eclipse.tools.common.util.StringInputStream;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerRuntime;

import org.eclipse.core.internal.resources.MarkerManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.modeling.Path;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction") 
public class WhitelistScanToolRunner 
{
  /**
   * Read once when the class loads and lower-cased for the test in isWindows.
   */
  private static String OS = System.getProperty( "os.name" ).toLowerCase(); //$NON-NLS-1$

  /**
   * True when the OS name contains "win", for example "windows server"; decides whether ".exe" is
   * added to the java path.
   */
  public static boolean isWindows()
  {

    return ( OS.indexOf( "win" ) >= 0 ); //$NON-NLS-1$

  }

  /**
   * Selects the text of every message element under each record of the scanner's XML log.
   */
  private static final String LOG_RECORD_MESSAGE_XPATH = "/log/record/message"; //$NON-NLS-1$

  // The archive file to scan
  private File archiveFile;
  // The project for which marker is attached after scan
  private IProject project;
  /**
   * Standard output of the last scan, set by executeScanner; holds the exception text when the
   * process could not be started.
   */
  private String scanOutput;

  // The Oracle Cloud runtime to scan against
  private OracleCloudRuntime cloudRuntime = null;

  /**
   * Only keeps references; the archive's folder and the java and scanner files are checked later,
   * when the command line is built.
   */
  public WhitelistScanToolRunner( OracleCloudRuntime rt, WeblogicServerRuntime wlsRt, IProject sourceProj, String archive )
  {
    this.cloudRuntime = rt;
    this.archiveFile = new File( archive ); // archive to scan
    this.project = sourceProj; // where to put the marker
  }

  public IStatus execute( IProgressMonitor monitor )
  {
    try
    {
      monitor.beginTask( "Oracle Cloud Whitelist Scan", 100 ); //$NON-NLS-1$

      // Uses the workspace's internal marker manager to list existing whitelist markers in the
      // whole project tree.
      MarkerManager markerMan = ( (Workspace) ResourcesPlugin.getWorkspace() ).getMarkerManager();
      IMarker[] markers = markerMan.findMarkers( project, "oracle.eclipse.tools.cloud.whitelist.problem", false, IResource.DEPTH_INFINITE ); //$NON-NLS-1$
      // Old markers are removed first so results from a previous scan never mix with this one.
      for( IMarker m : markers )
      {
    	  // Marker might be deleted already. Ignore exception.
	      try{ m.delete(); } catch( CoreException e ){}
      }
      monitor.worked( 10 );

      // The full build can itself add whitelist markers, which is why markers are looked up again
      // after the scan.
      this.project.build( IncrementalProjectBuilder.FULL_BUILD, monitor );
      monitor.worked( 10 );
      // Get command line to execute by passing in configuration parameters
      List<String> cmdLine = createCommandLine();
      int ret = executeScanner( cmdLine );

      markers = markerMan.findMarkers( project, "oracle.eclipse.tools.cloud.whitelist.problem", false, IResource.DEPTH_INFINITE ); //$NON-NLS-1$
      monitor.worked( 50 );

      // Any one of the three signals is enough to create markers; for example, exit code 0 with
      // "[WARNING]" in the output gives markers and a warning status.
      if( markers.length > 0 || ret != 0 || scanOutput.indexOf( "[WARNING]" ) >= 0 ) //$NON-NLS-1$
      {
        createProblemMarkers( ret );
         for( ICloudDeploymentListener listener : CloudPlugin.getDeploymentListener() )
         {
           listener.revealWhitelistProblemView();
         }
        if( ret != 0 )
        {
          return CloudPlugin.createErrorStatus( String.format( Resources.errScanApp, this.archiveFile.getName() ), null );
        }
        return CloudPlugin.createWarningStatus( String.format( Resources.errScanApp, this.archiveFile.getName() ), null );
      }
    }
    catch( FileNotFoundException e )
    {
      // A missing JRE, scanner jar or archive folder and a workspace failure all return an error
      // status with the same message.
      return CloudPlugin.createErrorStatus( Resources.errExecScan, e );
    }
    catch( CoreException e )
    {
      return CloudPlugin.createErrorStatus( Resources.errExecScan, e );
    }
    return Status.OK_STATUS;
  }

  /**
   * Parses the scan output and creates whitelist problem markers in the project.
   */

  private void createProblemMarkers( int returnCode )
  {
    // Two forms of output are handled: an XML log becomes one marker per message on the matching
    // file, and anything else becomes one marker on the project.
    String msg = this.scanOutput;
    try
    {
      // Only output containing "<log>" is parsed; text before that tag, such as banner lines, is
      // dropped.
      if( msg != null && msg.length() != 0 && msg.indexOf( "<log>" ) >= 0 ) //$NON-NLS-1$
      {
        // get rid of everything before <log> element
        msg = msg.substring( msg.indexOf( "<log>" ) ); //$NON-NLS-1$

        // make sure this string is a well formed XML
        if( !msg.endsWith( "</log>" ) ) //$NON-NLS-1$
        {
          // An unterminated log gets a closing tag so the records written so far can still be
          // parsed.
          msg += "</log>"; //$NON-NLS-1$
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This parser feature makes the parse reject any document that has a DOCTYPE declaration.
        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true ); //$NON-NLS-1$
        Document xmlDocument = factory.newDocumentBuilder().parse( new StringInputStream( msg ) );
        XPath xPath = XPathFactory.newInstance().newXPath();
        XPathExpression xPathExpression = xPath.compile( LOG_RECORD_MESSAGE_XPATH );
        NodeList nodes = (NodeList) xPathExpression.evaluate( xmlDocument, XPathConstants.NODESET );

        IMarker marker;
        // iterate all messages and create problem markers out
        int count = nodes.getLength();
        // Each message becomes an error marker; generic content-validation messages are skipped
        // unless they mention ".jar".
        for( int i = 0; i < count; i++ )
        {
          String line = nodes.item( i ).getTextContent();

          // we do not want the generic content validation message
          if( line.startsWith( "The Content validation on the file" ) ) //$NON-NLS-1$
          {
            // make an exception for JAR files; let them pass through
            if( line.indexOf( ".jar" ) < 0 ) //$NON-NLS-1$
            {
              continue;
            }
          }

          // now make a marker for this message
          try
          {
            // A message whose file can't be found is attached to the project itself; a failure to
            // create one marker is logged and the remaining markers are still created.
            IResource res = findResourceInProject( this.project, line );
            if( res == null )
            {
              res = this.project;
            }

            marker = res.createMarker( "oracle.eclipse.tools.cloud.whitelist.problem" ); //$NON-NLS-1$
            marker.setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_ERROR );
            marker.setAttribute( IMarker.MESSAGE, line );
          }
          catch( CoreException e )
          {
            CloudPlugin.log( e );
          }
        }
      }
      else
      {
        // Marker attribute strings are limited in size, so long output is cut to its first 65000
        // characters before it is stored.
        if( msg != null && msg.length() > 65535 )
        {
          // the 65535 is the UTF8 limit (see the setAttribute jdoc).
          msg = msg.substring( 0, 65000 );
        }

        IMarker marker = this.project.createMarker( "oracle.eclipse.tools.cloud.whitelist.problem" ); //$NON-NLS-1$
        // Without a parseable log, exit code 0 gives a warning and any other code an error.
        marker.setAttribute( IMarker.SEVERITY, ( returnCode == 0 ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR ) );
        marker.setAttribute( IMarker.MESSAGE, Resources.errorFoundOnProj + "  \n" + msg ); //$NON-NLS-1$
      }
    }
    catch( Exception e )
    {
      // Parse or marker failures are only logged, so execute still returns its status.
      CloudPlugin.log( e );
    }
  }

  /**
   * Maps a scanner message to a workspace resource. For 'The Content validation on the file
   * "com/acme/Foo.class" ...', the quoted name "com/acme/Foo.class" becomes "Foo.class" after the
   * last slash and then "Foo.java", which is searched by name. Messages containing " Manifest "
   * look up MANIFEST.MF, and any other message maps to the project.
   */
  private IResource findResourceInProject( IProject proj, String msg )
  {
    int n = msg.indexOf( "the file \"" ); //$NON-NLS-1$
    if( n >= 0 )
    {
      String fileName = msg.substring( n + "the file \"".length() ); //$NON-NLS-1$

      // strip after next "
      fileName = fileName.substring( 0, fileName.indexOf( '"' ) );

      // If this is a java path, get the filename only and change the ext
      // from .class to .java for lookup
      int slash = fileName.lastIndexOf( '/' );
      // Only a slash after the first character triggers this, so a plain "lib.jar" is searched
      // unchanged.
      if( slash > 0 )
      {
        fileName = fileName.substring( slash + 1 );
        fileName = fileName.replace( ".class", ".java" ); //$NON-NLS-1$ //$NON-NLS-2$
      }

      final String theFileName = fileName;

      return findFile( proj, theFileName );
    }

    if( msg.indexOf( " Manifest " ) > 0 ) //$NON-NLS-1$
    {
      return findFile( proj, "MANIFEST.MF" ); //$NON-NLS-1$
    }

    return proj;
  }

  /**
   * Walks the whole project tree matching files by simple name only, so when several files share
   * that name the last one visited is returned; returns null when none matches, and a failed walk
   * keeps whatever was found before it failed.
   */
  private IFile findFile( IProject proj, final String theFileName )
  {
    // find this file in the project hierarchy
    final IFile[] foundFile = new IFile[1];
    foundFile[0] = null;
    try
    {
      proj.accept( new IResourceVisitor()
      {
        @Override
        public boolean visit( IResource resource ) throws CoreException
        {
          if( resource instanceof IFile )
          {
            final IFile f = (IFile) resource;

            if( f.getName().equals( theFileName ) )
            {
              foundFile[0] = f;
            }
            // Files have no children; returning true for folders and the project lets the walk
            // descend into them.
            return false;
          }
          else
            return true;
        }
      } );
    }
    catch( CoreException e )
    {

    }

    if( foundFile[0] != null )
    {
      return foundFile[0];
    }

    return null;
  }

  /**
   * Starts the scanner in the archive's folder and waits for it, returning its exit code, or -1
   * when it could not be started, failed or was interrupted.
   */
  private int executeScanner( List<String> cmdLine )
  {
    ProcessBuilder processBuilder;
    try
    {
      processBuilder = new ProcessBuilder( cmdLine );
      StringBuilder commandLineMsg = new StringBuilder();
      for( String s : cmdLine )
      {
        // The joined command line is only recorded as a process attribute.
        commandLineMsg.append( s + " " ); //$NON-NLS-1$
      }

      File workingDirectory = this.archiveFile.getAbsoluteFile().getParentFile(); // archive location

      if( !workingDirectory.exists() ) // just to double check
        throw new FileNotFoundException( workingDirectory.getAbsolutePath() + " not found at " ); //$NON-NLS-1$

      processBuilder.directory( workingDirectory );

      final Process process = processBuilder.start();

      // Wrap the process so its output can be read through the debug streams proxy
      final Map processAttrs = new HashMap();
      processAttrs.put( IProcess.ATTR_PROCESS_TYPE, "java" ); //$NON-NLS-1$
      processAttrs.put( IProcess.ATTR_CMDLINE, commandLineMsg.toString() );
      final String procName = "Oracle Cloud Whitelist Scanner Tool"; //$NON-NLS-1$
      final Launch launch = new Launch( null, ILaunchManager.RUN_MODE, null );
      // Capturing output makes RuntimeProcess attach a streams proxy that collects the process's
      // standard output, which is read after the process ends.
      launch.setAttribute( DebugPlugin.ATTR_CAPTURE_OUTPUT, "true" ); //$NON-NLS-1$
      final RuntimeProcess runtimeProcess = new RuntimeProcess( launch, process, procName, processAttrs )
      {
        /**
         * Overridden to disable terminating the running process
         * 
         * @see RuntimeProcess#canTerminate()
         */
        public boolean canTerminate()
        {
          // Keeps users from stopping the scan from the debug views.
          return false;
        }
      };

      // Polls every 100 ms; the calling thread blocks here until the scanner exits.
      while( !runtimeProcess.isTerminated() )
        Thread.sleep( 100 );

      this.scanOutput = runtimeProcess.getStreamsProxy().getOutputStreamMonitor().getContents();

      int ret = runtimeProcess.getExitValue();
      return ret;
    }
    catch( IOException ioe )
    {
      ioe.printStackTrace();
      CloudPlugin.log( ioe );
      // The exception text becomes the scan output, so it is shown in the project marker.
      this.scanOutput = ioe.toString();
    }
    catch( DebugException e )
    {
      e.printStackTrace();
    }
    catch( InterruptedException e )
    {
      e.printStackTrace();
    }

    return -1; // could not start or interrupted
  }

  /**
   * Hands the command line and process to each registered deployment listener and always returns
   * an empty string.
   */
  public String captureProcessOutput( String commandLineMsg, RuntimeProcess runtimeProcess ) throws IOException
  {
    for( ICloudDeploymentListener listener : CloudPlugin.getDeploymentListener() )
    {
      listener.captureProcessOutput( commandLineMsg, runtimeProcess );
    }

    return ""; //$NON-NLS-1$
  }

  /**
   * Prefers the Java location configured on the cloud runtime when that path exists, and otherwise
   * the default VM's install folder; returns null when neither is available.
   */
  private String getJavaPath()
  {
    final IOracleCloudTargetConfig config = this.cloudRuntime.getConfig();
    final Path path = config.getJavaLocation().content();
    if( path != null && path.toFile().exists() )
    {
      return path.toPortableString();
    }
    else
    {
      final IVMInstall vmInstall = JavaRuntime.getDefaultVMInstall();
      return vmInstall != null ? vmInstall.getInstallLocation().getAbsolutePath() : null;
    }
  }

  private List<String> createCommandLine() throws FileNotFoundException
  {
    List<String> ret = new ArrayList<String>();

    if( getJavaPath() == null )
    {
      throw new FileNotFoundException( Resources.jreNotFound );
    }

    // The executable is expected under bin of that folder; a configured "/opt/jdk" gives
    // "/opt/jdk/bin/java".
    final String javaPath = getJavaPath() + "/bin/java" + ( isWindows() ? ".exe" : "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    final File javaExe = new File( javaPath );
    if( !javaExe.exists() )
    {
      throw new FileNotFoundException( Resources.jreNotFound );
    }

    ret.add( javaExe.getAbsolutePath() );

    final File workingDirectory = this.archiveFile.getAbsoluteFile().getParentFile(); // archive location
    if( !workingDirectory.exists() ) // just to double check
      throw new FileNotFoundException( workingDirectory.getAbsolutePath() );

    ret.add( "-jar" ); //$NON-NLS-1$

    // The scanner jar must sit directly in the Java Cloud Service SDK folder.
    final File wlscanJar = new File( JavaCloudServiceSdk.location(), "whitelist.jar" );//$NON-NLS-1$ 

    if( !wlscanJar.exists() )
    {
      throw new FileNotFoundException( wlscanJar.getName() + " not found at " + wlscanJar.getParent() ); //$NON-NLS-1$
    }

    ret.add( wlscanJar.getAbsolutePath() );

    // The finished list is the java executable, "-jar", the scanner jar path and the archive path,
    // with no other options.
    ret.add( this.archiveFile.getAbsolutePath() ); // the archive to scan

    if( OracleCloudTools.isDebugMode() )
    {
      for( String s : ret )
      {
        System.out.println( s );
      }
    }

    return ret;
  }

  /**
   * Messages loaded by NLS from a bundle named after this class; errScanApp is used as a format
   * string filled with the archive's file name.
   */
  public static final class Resources extends NLS
  {
    public static String errExecScan;

    public static String errScanApp;

    public static String errorFoundOnProj;

    public static String jreNotFound;

    static
    {
      initializeMessages( WhitelistScanToolRunner.class.getName(), Resources.class );
    }
  }
}
