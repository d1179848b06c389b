/*
 * Runs the whitelist checks as an Eclipse project builder and turns their findings into problem
 * markers. build walks the built project and the projects that a ProjectDependencyVisitor passes
 * to processProject. Java sources are parsed to ASTs and handed to JavaSourceVisitor, which calls
 * back into the report methods. Web resource folders are walked for JSP, JSF, XML and file path
 * checks through an IWhitelistScanner and a JSPWhitelistValidator. Static helpers add or remove
 * the builder in a project's build spec, and answer whether a project takes part in cloud
 * deployment from a cached set that a workspace listener empties on relevant changes; a second
 * listener schedules a job that edits the descriptors of newly added cloud web projects.
 */
package oracle.eclipse.tools.whitelist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.server.internal.CheckResult;
import oracle.eclipse.tools.cloud.server.internal.CheckResult.Severity;
import oracle.eclipse.tools.cloud.server.internal.IWhitelistScanner;
import oracle.eclipse.tools.cloud.server.internal.NuviaqToolsFactory;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.internal.resources.MarkerManager;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.wst.validation.ReporterHelper;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IProjectValidationContext;

/**
 * Besides building, each instance is the IReporter that JavaSourceVisitor reports to, so it
 * receives the type, method and field findings for the files scanned during its own build.
 */
public final class WhitelistBuilder extends IncrementalProjectBuilder implements IReporter {

  /**
   * Identifier of a Whitelist builder for a project.
   */
  public static final String BUILDER_ID    = "oracle.eclipse.tools.cloud.whitelist";
  
  /**
   * Identifier of a marker for Whitelist problems in a project.
   */
  public static final String PROBLEM_MARKER_ID = "oracle.eclipse.tools.cloud.whitelist.problem";
  
  /**
   * Filled on the first call to getJSPContentType and then shared by all builder instances.
   */
  private static IContentType fJSPContentType = null;
  /**
   * Holds the projects that have the builder, plus those the dependency visitor reaches from them;
   * it is guarded by its own monitor and is cleared rather than updated whenever the answer may
   * change.
   */
  private static Set<IProject> cloudProjects = new HashSet<IProject>();
  /**
   * Registered at most once, from inside the lock on cloudProjects, and never removed.
   */
  private static IResourceChangeListener projectChangeListener = null;
  /**
   * Determines whether the Whitelist builder is installed for the given project.
   * 
   * @param project a project
   * @return <code>true</code> if the builder is installed, <code>false</code>
   *         otherwise.
   * @throws CoreException
   */
  public static boolean isWhitelistBuilderInstalled( IProject project ) throws CoreException {
    // getDescription throws CoreException for a project that is closed or missing, and this method
    // passes that on to its caller.
    IProjectDescription desc = project.getDescription();
    List<ICommand> commands = list( desc.getBuildSpec() );
    boolean found = false;

    // Only the builder name is compared, so a command with other arguments still counts as
    // installed.
    for(ICommand command : commands) {
      String builder = command.getBuilderName();

      if(builder != null && builder.equals( BUILDER_ID )) {
        found = true;
        break;
      }
    }

    return found;
  }

  /**
   * Answers from the cached set, building it first when it is empty.
   */
  public static boolean isDeployToCloud(IProject proj) {
    // The set is filled lazily on first use and emptied by the change listener and when the builder
    // is installed or uninstalled, so an empty set means "not computed yet". If no project has the
    // builder, the set stays empty and the workspace is walked again on every call.
    synchronized (cloudProjects) {
      if (cloudProjects.size() == 0) {
        for (final IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
          try {
            // A project whose description cannot be read throws here, and the empty catch skips
            // only that project, so the walk goes on with the rest.
            if (isWhitelistBuilderInstalled(p)) {
              // Adds every project the dependency visitor passes to processProject for p, so
              // projects reached from a builder project also count as deployed to the cloud.
              ProjectDependencyVisitor visitor = new ProjectDependencyVisitor(p) {
                @Override
                protected void processProject( IProject refProj, IProgressMonitor monitor) throws CoreException {
                  cloudProjects.add(refProj);
                }
              };
              visitor.visit(new NullProgressMonitor());
            }
          } catch (Exception e) {
          }
        }
        // Called while the lock is still held, which keeps the null check in
        // addProjectChangeListener from registering two listeners.
        addProjectChangeListener();
      }
      // Read under the same lock as the listener's clear, so membership is never seen mid-change.
      return cloudProjects.contains(proj);
    }
  }
  
  private static void addProjectChangeListener() {
    if (projectChangeListener == null) {
      projectChangeListener = new IResourceChangeListener() {

        public void resourceChanged(IResourceChangeEvent event) {
          // Events that carry no delta leave the cache alone.
          IResourceDelta delta = event.getDelta();

          if (delta == null)
            return;

          try {
            // Only direct children of the root delta are examined, and only project resources
            // count. Adding or removing any project empties the set, since either may add or drop
            // a builder project or a dependency.
            IResourceDelta[] newProjDeltas = delta.getAffectedChildren(IResourceDelta.ADDED);

            for (IResourceDelta newProj : newProjDeltas) {
              if (newProj.getResource() instanceof IProject) {
                synchronized (cloudProjects) { cloudProjects.clear(); }
                return;
              }
            }

            IResourceDelta[] projDeltas = delta.getAffectedChildren(IResourceDelta.REMOVED);

            for (IResourceDelta removeProj : projDeltas) {
              if (removeProj.getResource() instanceof IProject) {
                synchronized (cloudProjects) { cloudProjects.clear(); }
                return;
              }
            }

            IResourceDelta[] changeDeltas = delta.getAffectedChildren(IResourceDelta.CHANGED);
            for(IResourceDelta d :changeDeltas) {
              // findMember looks for the component settings file under this changed project's
              // delta. For example, an edit to /web1/.settings/org.eclipse.wst.common.component
              // gives a non-null fileDelta for web1. A change there can alter which projects the
              // dependency visitor reaches, so the set is emptied.
              IResourceDelta fileDelta = d.findMember(new Path("/.settings/org.eclipse.wst.common.component"));
              if (fileDelta != null) {
                synchronized (cloudProjects) { cloudProjects.clear(); }
                return;
              }
            }
          } catch (Exception e) {
          }
        }
      };

      ResourcesPlugin.getWorkspace().addResourceChangeListener(projectChangeListener);
    }
  }
  
  /**
   * Installs a Whitelist builder for the given project.
   * 
   * @param project a project
   * @throws CoreException
   */
  public static void install( IProject project ) throws CoreException {
    boolean found = isWhitelistBuilderInstalled( project );

    // Does nothing when the builder is already present, so repeated calls leave a single entry.
    if(!found) {
      IProjectDescription desc = project.getDescription();
      List<ICommand> commands = list( desc.getBuildSpec() );
      int count = commands.size();
      int pos = 0;

      // Places the whitelist builder right after the Java builder. If the Java builder sits at
      // index k, pos ends at k+1; if it is absent, the loop ends with pos equal to count and the
      // command is appended. Example: [javabuilder, validationbuilder] gives pos 1 and
      // [javabuilder, whitelist, validationbuilder].
      for(pos = 0; pos < count; pos++) {
        ICommand command = commands.get( pos );
        String builder = command.getBuilderName();

        if(builder != null && builder.equals( JavaCore.BUILDER_ID )) {
          pos++;
          break;
        }
      }

      ICommand command = desc.newCommand();
      command.setBuilderName( WhitelistBuilder.BUILDER_ID );
      commands.add( pos, command );
      desc.setBuildSpec( commands.toArray( new ICommand[commands.size()] ) );
      // The new spec takes effect only once it is written back with setDescription; null means no
      // progress monitor.
      project.setDescription( desc, null );
      // Emptied so that the next isDeployToCloud call recomputes with this project included.
      synchronized (cloudProjects) { cloudProjects.clear(); }
    }
  }

  /**
   * Uninstalls a Whitelist builder for the given project, if installed.
   * 
   * @param project a project
   * @throws CoreException
   */
  public static void uninstall( IProject project ) throws CoreException {
    IProjectDescription desc = null;

    try {
      desc = project.getDescription();
    } catch(ResourceException e) {
      // project does not exist or is not open
      return;
    }

    List<ICommand> commands = list( desc.getBuildSpec() );
    boolean found = false;

    // Removing through the iterator drops every matching entry, not just the first, without a
    // ConcurrentModificationException.
    for(Iterator<ICommand> itr = commands.iterator(); itr.hasNext();) {
      ICommand command = itr.next();
      String builder = command.getBuilderName();

      if(builder != null && builder.equals( BUILDER_ID )) {
        found = true;
        itr.remove();
      }
    }

    // The description is written and markers are deleted only when something was removed, so
    // calling this on a project without the builder changes nothing.
    if(found) {
      desc.setBuildSpec( commands.toArray( new ICommand[commands.size()] ) );
      project.setDescription( desc, null );
      synchronized (cloudProjects) { cloudProjects.clear(); }
      // With the builder gone, nothing would clear these markers on a later build. DEPTH_INFINITE
      // reaches every file in the project.
      IMarker[] markers = project.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_INFINITE);
      for (IMarker marker : markers) {
        marker.delete();
      }
    }
  }

  /**
   * Copies the array into a growable ArrayList so install and uninstall can insert and remove
   * commands; the array itself is left unchanged.
   */
  private static <T> List<T> list( T[] array ) {
    List<T> list = new ArrayList<T>( array.length );

    for(int i = 0; i < array.length; i++) {
      list.add( array[i] );
    }

    return list;
  }

  @Override
  protected IProject[] build(final int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
    final IProject proj = getProject();
    // Only the built project has a delta from this builder, so every other project the visitor
    // hands over gets null, which makes both scans walk it in full.
    ProjectDependencyVisitor dependVisitor = new ProjectDependencyVisitor(proj) {
      @Override
      protected void processProject( IProject refProj, IProgressMonitor monitor) throws CoreException {
        if (refProj == proj) {
          // getDelta can return null, for instance on the first build, and both scan methods treat
          // null like a full build.
          IResourceDelta delta = WhitelistBuilder.this.getDelta(proj);
          scanJavaFiles(kind, proj, delta, monitor);
          scanJspLibExeXmlFiles(kind, proj, delta, monitor);
        } else {
          scanJavaFiles(kind, refProj, null, monitor);
          scanJspLibExeXmlFiles(kind, refProj, null, monitor);
        }
      }
    };
    dependVisitor.visit(monitor);

    // Runs after the scans, and only for the built project, not for its dependencies.
    checkMissingDescriptorFiles(proj);

    // Returning null asks the platform for no other project deltas on the next build.
    return null;
  }

  private void checkMissingDescriptorFiles(IProject proj) throws CoreException {
    WebArtifactEdit edit = WebArtifactEdit.getWebArtifactEditForRead(proj);

    // A null edit means there is no web module to read, so no descriptor is checked.
    if (edit == null)
      return;
    try {
    
    // Earlier missing-file warnings on the project itself are removed first, matched by message
    // prefix, so a file that now exists loses its warning. DEPTH_ZERO keeps file markers out of
    // the match.
    IMarker[] markers = proj.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ZERO);
    for (IMarker marker : markers) {
      // Concatenating with an empty string turns a missing message attribute into the text "null"
      // instead of throwing.
      String s = "" + marker.getAttribute(IMarker.MESSAGE);
      if (s.startsWith(Resources.missingFile1))
        marker.delete();
    }


    IPath p = edit.getDeploymentDescriptorPath();
    // The descriptor path is workspace relative, so it is resolved through the workspace root to
    // its location on disk.
    File webXml = ResourcesPlugin.getWorkspace().getRoot().getFile(p).getLocation().toFile();
    if (!webXml.exists())
      warnMissingFile(proj, webXml);

    // weblogic.xml is expected in the same folder as web.xml, whether or not web.xml itself
    // exists.
    File weblogicXml = new File(webXml.getParentFile(), "weblogic.xml");
    if (!weblogicXml.exists())
      warnMissingFile(proj, weblogicXml);
    } finally {
      // The edit was opened for read and is disposed whatever happens above.
      edit.dispose();
    }
  }
  
  private void warnMissingFile(IProject proj, File file) throws CoreException {
    // The duplicate test below uses this prefix, while the stored message also has missingFile2
    // appended, so startsWith is needed rather than equals.
    String msg = Resources.missingFile1 + file.getName();

    IMarker[] markers = proj.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ZERO);
    for (IMarker marker : markers) {
      String s = "" + marker.getAttribute(IMarker.MESSAGE);
      if (s.startsWith(msg)) {
        return;
      }
    }

    // The marker goes on the project, not on a file, because the file it names does not exist.
    IMarker marker = proj.createMarker(PROBLEM_MARKER_ID);
    marker.setAttribute(IMarker.MESSAGE, msg + Resources.missingFile2);
    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
  }
  
  private IProject[] scanJavaFiles(final int kind, final IProject proj, IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
    final IJavaProject jproj = JavaCore.create(proj);

    // Projects whose Java model is not open are skipped.
    if (!jproj.isOpen())
      return null;

    // A full walk is done when there is no delta or the build kind asks for everything; otherwise
    // only changed files under source folders are scanned.
    if (delta == null || kind == CLEAN_BUILD || kind == FULL_BUILD) {
      IClasspathEntry[] entries = jproj.getRawClasspath();
      int count = entries.length;
      for(int i = 0; i < count; i++) {
        IClasspathEntry cpe = entries[i];
        int cpeKind = cpe.getEntryKind();
        if(cpeKind == IClasspathEntry.CPE_SOURCE ) {
          // Turns the workspace path of a source entry into a path inside the project: /proj/src
          // becomes proj/src and then src.
          IPath sourceFolderPath = cpe.getPath().makeRelative().removeFirstSegments( 1 );
          final IFolder sourceFolder = proj.getFolder(sourceFolderPath);
          final IResourceVisitor visitor = new IResourceVisitor() {

            public boolean visit( IResource resource ) throws CoreException {
              if (resource instanceof IFile) {
                IFile file = (IFile) resource;
                String extension = file.getFileExtension();
                // In the full walk, only files with the java extension are parsed.
                if (extension != null && extension.equals("java")) //$NON-NLS-1$
                  WhitelistBuilder.this.scan(jproj, sourceFolder, (IFile) resource );
              }
              return true;
            }

          };

          // The visitor returns true for every resource, so it descends through every subfolder of
          // the source folder.
          sourceFolder.accept(visitor);
        }
      }
    } else {
      IClasspathEntry[] entries = jproj.getRawClasspath();
      int count = entries.length;

      for(int i = 0; i < count; i++) {
        IClasspathEntry cpe = entries[i];
        int cpeKind = cpe.getEntryKind();
        if(cpeKind != IClasspathEntry.CPE_SOURCE ) {
          continue;
        }

        IPath sourceFolderPath = cpe.getPath().makeRelative().removeFirstSegments( 1 );
        final IFolder sourceFolder = proj.getFolder( sourceFolderPath );
        // Looked up in the project delta with the same project-relative path. Null means nothing
        // under that source folder changed, and the folder is skipped.
        IResourceDelta sourceFolderDelta = delta.findMember( sourceFolderPath );

        if(sourceFolderDelta != null) {
          IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {

            public boolean visit( IResourceDelta delta ) throws CoreException {
              int kind = delta.getKind();

              // Removed files are skipped, since there is nothing left to scan.
              if(kind == IResourceDelta.ADDED || kind == IResourceDelta.CHANGED) {
                IResource resource = delta.getResource();

                if(resource instanceof IFile) {
                  // Unlike the full walk, no extension test is made here, so every added or
                  // changed file under the source folder reaches scan.
                  WhitelistBuilder.this.scan( jproj, sourceFolder, (IFile) resource);
                }
              }

              return true;
            }
          };
          sourceFolderDelta.accept(visitor);
        }
      }
    }

    return null;
  }
  
  private IProject[] scanJspLibExeXmlFiles(final int kind, final IProject proj, final IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
    // When no scanner is available for the project, neither the XML and path checks nor the JSP
    // validation runs.
    IWhitelistScanner whitelistScanner = NuviaqToolsFactory.getInstance().createWhitelistScanner(proj);
    if (whitelistScanner == null) {
      return null;
    }

    JSPWhitelistValidator validator = new JSPWhitelistValidator();
    // Minimal validation context for the validator: it supplies the project and the JSP file list,
    // while both loadModel variants return null.
    IProjectValidationContext helper = new IProjectValidationContext() {

      public IProject getProject() {
        return proj;
      }

      public Object loadModel(String symbolicName) {
        return null;
      }

      public Object loadModel(String symbolicName, Object[] parms) {
        return null;
      }

      // The folder walk, including the XML and path checks, happens inside this method, so it runs
      // when the validator asks for URIs. The JSP and JSF files it collects become the returned
      // list.
      public String[] getURIs() {
        J2EEFlexProjDeployable deployable = new J2EEFlexProjDeployable(proj);
        final List<IFile> jspFiles = new ArrayList<IFile>();

        // The deployable supplies the project's web resource folders, and each one is walked on
        // its own.
        for(final IContainer c : deployable.getResourceFolders()) {

          if (delta == null || kind == CLEAN_BUILD || kind == FULL_BUILD) {
            try {
              c.accept( new IResourceVisitor() {

                public boolean visit( IResource resource ) throws CoreException {
                  if (resource instanceof IFile) {
                    IFile file = (IFile) resource;
                    String extension = file.getFileExtension();

                    IContentType jspContentType = getJSPContentType();
                    // A file counts as a page when the JSP content type is associated with its
                    // name or its extension is jsf. The extension may be null here, and calling
                    // equals on the literal allows for that.
                    if (jspContentType.isAssociatedWith(file.getName()) || "jsf".equals(extension)) { //$NON-NLS-1$
                      jspFiles.add( file );
                      // cleared here too, or each full build adds the page's markers again
                      for (IMarker marker : file.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ZERO)) {
                        marker.delete();
                      }
                    }

                    // XML markers are removed before checkXmlFile adds new ones, so each XML file
                    // shows only its current results.
                    if ("xml".equals(extension)) {
                      for (IMarker marker : file.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ZERO)) {
                        marker.delete();
                      }
                      WhitelistBuilder.this.checkXmlFile( whitelistScanner, file  );
                    }
                    // Every file in the folder gets the path check, whatever its type.
                    WhitelistBuilder.this.checkFilePath(whitelistScanner, file);
                  }

                  return true;
                }
              } );
            } catch (CoreException ce) {
              ce.printStackTrace();;
            }
          } else {
            // Makes the container path project relative for lookup in the project delta:
            // /proj/WebContent becomes WebContent.
            IPath path = c.getFullPath().removeFirstSegments(1);
            IResourceDelta sourceFolderDelta = delta.findMember( path );

            if(sourceFolderDelta != null) {
              try {
                sourceFolderDelta.accept(new IResourceDeltaVisitor() {

                  public boolean visit( IResourceDelta delta ) throws CoreException {
                    int deltaKind = delta.getKind();

                    if(deltaKind == IResourceDelta.ADDED || deltaKind == IResourceDelta.CHANGED) {
                      IResource resource = delta.getResource();

                      if(resource instanceof IFile) {
                        IFile file = (IFile) resource;
                        String extension = file.getFileExtension();
                        // A file without an extension returns here, before the page, XML and path
                        // checks, so in the incremental case it also skips the path check that the
                        // full walk applies to it.
                        if (extension == null)
                          return true;

                        if (getJSPContentType().isAssociatedWith( file.getName()) || extension.equals("jsf")) { //$NON-NLS-1$
                          jspFiles.add( file );
                          // In the incremental case only changed JSP files are passed back to the
                          // validator, so only their markers are cleared.
                          for (IMarker marker : file.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ZERO)) {
                            marker.delete();
                          }
                        }
                        if (extension.equals("xml")) {
                          for (IMarker marker : file.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_ZERO)) {
                            marker.delete();
                          }
                          WhitelistBuilder.this.checkXmlFile( whitelistScanner, file  );
                        }
                        WhitelistBuilder.this.checkFilePath(whitelistScanner, file);
                      }
                    }

                    return true;
                  }
                });
              } catch (CoreException ce) {
                ce.printStackTrace();;
              }
            }
          }

        }

        // Full workspace paths are returned, for example /proj/WebContent/index.jsp.
        String[] ret = new String[jspFiles.size()];
        int i = 0;
        for (IFile f : jspFiles)
          ret[i++] = f.getFullPath().toString();
        return ret;
      }
    };

    // The reporter collects messages during validate and makeMarkers then writes them as markers,
    // so the two calls must stay in this order.
    ReporterHelper reporter = new ReporterHelper(monitor);
    try {
      validator.validate(helper, reporter);
      reporter.makeMarkers();
    } catch (ValidationException ve) {
      // A validation failure is printed and the build goes on.
      ve.printStackTrace();
    }
    
    return null;
  }
  
  private IContentType getJSPContentType() {
    if (fJSPContentType == null) {
      fJSPContentType = Platform.getContentTypeManager().getContentType(ContentTypeIdForJSP.ContentTypeID_JSP);
    }
    return fJSPContentType;
  }
  
  private void checkXmlFile( IWhitelistScanner whitelistScanner, IFile file ) {
    // The scanner works on file system paths, so the workspace file is resolved to its location in
    // portable form, with forward slashes.
    String filePath = file.getLocation().toPortableString();
    if(whitelistScanner != null) {
      List<CheckResult> results = whitelistScanner.checkXMLFileConfiguration(filePath);

      for(CheckResult result : results) {
        // PASSED is compared by reference as a shared constant. Every other result becomes a
        // marker on the XML file at the line the scanner gives; ERROR maps to an error marker and
        // any other severity to a warning.
        if(CheckResult.PASSED != result) {
          int severity = ( result.getSeverity() == Severity.ERROR) ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING;
          reportProblem(file, null, result.getMessage(), result.getLineNumber(), severity);
        }
      }
    }
  }
  
  private void checkFilePath(IWhitelistScanner whitelistScanner, IFile file) {
    String filePath = file.getLocation().toPortableString();
    if (whitelistScanner != null) {
      CheckResult result = whitelistScanner.checkFilePath(filePath);
      if (CheckResult.PASSED != result) {
        int severity = (result.getSeverity() == Severity.ERROR) ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING;
        // A path result has no line, so -1 is stored as the marker line.
        reportProblem(file, null, result.getMessage(), -1, severity);
      }
    }
  }
  
  @Override
  protected void clean(IProgressMonitor monitor) throws CoreException {
    IProject proj = getProject();
    try {
      // Deletes the whitelist markers of the built project and of every project the visitor
      // reaches, which is the same set of projects that build scans.
      ProjectDependencyVisitor dependVisitor = new ProjectDependencyVisitor(proj) {
        @Override
        protected void processProject( IProject refProj, IProgressMonitor monitor) throws CoreException {
          IMarker[] markers = refProj.findMarkers(PROBLEM_MARKER_ID, true, IResource.DEPTH_INFINITE);
          for(IMarker marker : markers) {
            marker.delete();
          }
        }
      };
      dependVisitor.visit(monitor);
    } catch (CoreException e) {
      // Failures are logged rather than thrown, so they do not fail the clean.
      CloudPlugin.log(e);
    }
  }
  
  /**
   * Parses one Java file with resolved bindings, and lets JavaSourceVisitor report its findings
   * back to this builder.
   */
  void scan( final IJavaProject project, final IFolder sourceFolder,
      final IFile sourceFile ) {
    try {
      // The file's old markers are removed first, so a rescan replaces findings instead of adding
      // to them.
      IMarker[] markers = sourceFile.findMarkers(PROBLEM_MARKER_ID, true,
          IResource.DEPTH_ZERO);

      for(IMarker marker : markers) {
        marker.delete();
      }

      // findElement takes a path relative to a source folder: /proj/src/com/acme/A.java relative
      // to /proj/src gives com/acme/A.java.
      IPath path = sourceFile.getFullPath().makeRelativeTo( sourceFolder.getFullPath() );
      ICompilationUnit unit = (ICompilationUnit) project.findElement( path );

      // A file the Java model cannot resolve is skipped, with its old markers already gone.
      if(unit == null)
        return;

      ASTParser parser = ASTParser.newParser( AST.JLS3 );
      parser.setKind( ASTParser.K_COMPILATION_UNIT );
      parser.setSource( unit );
      // Bindings let the visitor see which types, methods and fields a node refers to. Passing the
      // compilation unit as source gives the parser the project's classpath to resolve them
      // against.
      parser.setResolveBindings( true );

      // null means no progress monitor.
      CompilationUnit root = (CompilationUnit) parser.createAST( null );

      root.accept( new JavaSourceVisitor( sourceFile, this ) );
    } catch(CoreException e) {
      CloudPlugin.log( e );
    }
  }

  @Override
  public void reportTypeAccessProblem( IFile file, ASTNode node,
      ITypeBinding binding, String message, Severity severity ) {
    // ERROR becomes an error marker; any other severity becomes a warning.
    int markerSeverity = ( severity == Severity.ERROR) ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING;;
    reportProblem(file, node, message, -1, markerSeverity );
  }

  @Override
  public void reportMethodAccessProblem( IFile file, ASTNode node,
      IMethodBinding binding, String message, Severity severity ) {
    // This method and the field variant go through the four-argument overload, which sets warning
    // severity whatever severity is passed in.
    reportProblem( file, node, message, -1);
  }

  @Override
  public void reportFieldAccessProblem( IFile file, ASTNode node,
      IVariableBinding binding, String message, Severity severity ) {
    reportProblem( file, node, message, -1 );
  }

  private static void reportProblem(IFile file, ASTNode node, String message, int lineNumber) {
    reportProblem(file, node, message, lineNumber, IMarker.SEVERITY_WARNING);
  }
  
  /**
   * With a node, the marker gets the node's character range and computed line; without one, it
   * gets only the given line number.
   */
  private static void reportProblem( IFile file, ASTNode node, String message, int lineNumber, int severity) {
    try {
      if(node != null) {
        CompilationUnit unit = (CompilationUnit) node.getRoot();
        int charStart = node.getStartPosition();
        // Example: a node starting at offset 120 with length 15 gives CHAR_START 120 and CHAR_END
        // 135, and line is the source line that holds offset 120.
        int charEnd = charStart + node.getLength();
        int line = unit.getLineNumber( charStart );

        Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
        MarkerManager markerMan = workspace.getMarkerManager();
        // Reads the existing markers of exactly this type on the file, since includeSubtypes is
        // false.
        IMarker[] markers = markerMan.findMarkers( file, PROBLEM_MARKER_ID,
            false, IResource.DEPTH_ONE );

        for(IMarker m : markers) {
          int n = m.getAttribute( IMarker.LINE_NUMBER, -1 );
          String msg = m.getAttribute( IMarker.MESSAGE, "" );

          // A marker with the same message on the same line counts as a duplicate, so one finding
          // repeated on a line is reported once, even at a different column.
          if(msg.equals( message ) && n == line)
            return;
        }

        IMarker marker = file.createMarker( PROBLEM_MARKER_ID );
        marker.setAttribute( IMarker.MESSAGE, message );
        marker.setAttribute( IMarker.SEVERITY, severity );
        marker.setAttribute( IMarker.LINE_NUMBER, line );
        marker.setAttribute( IMarker.CHAR_START, charStart );
        marker.setAttribute( IMarker.CHAR_END, charEnd );
      } else {
        // No duplicate check is made in this branch.
        IMarker marker = file.createMarker( PROBLEM_MARKER_ID );
        marker.setAttribute( IMarker.MESSAGE, message );
        marker.setAttribute( IMarker.SEVERITY, severity );
        marker.setAttribute( IMarker.LINE_NUMBER, lineNumber );
      }
    } catch(CoreException e) {
      // Marker failures are logged and never reach the scan that reported the problem.
      CloudPlugin.log( e );
    }
  }
  
  public static void addCloudProjectQuickFixListener() {
    // Each call registers a new listener, so two calls would schedule two jobs for each added
    // cloud web project.
    ResourcesPlugin.getWorkspace().addResourceChangeListener( new CloudProjectQuickFixListener() );
  }
  
  /**
   * Listens for workspace resource changes. For each project newly added under the changed root, it
   * schedules a CloudProjectQuickFixJob, but only when the project targets a cloud runtime and is a
   * dynamic web project.
   */
  static class CloudProjectQuickFixListener implements IResourceChangeListener {
    public void resourceChanged(IResourceChangeEvent event) {
      // Events other than POST_CHANGE (type 1) are ignored, and an event with a null delta does nothing.
      if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
        return;
      }
      IResourceDelta delta = event.getDelta();
      if (delta != null) {
        // Only direct children of the root delta flagged ADDED are checked, and only those
        // that are projects pass the instanceof test.
        for (IResourceDelta newProj : delta
            .getAffectedChildren(IResourceDelta.ADDED)) {
          if (newProj.getResource() instanceof IProject) {
            final IProject newProject = (IProject) newProj
                .getResource();
            if (OracleCloudTools.isTargetToCloudRuntime(newProject)
                && WtpProjectUtil.isDynamicWebProject(newProject)) {
              WorkspaceJob quickFix = new CloudProjectQuickFixJob(this, "",
                  newProject);
              // The descriptor edits are not done inside the listener; the job is
              // scheduled to start after a 1000 ms delay.
              quickFix.schedule(1000L);
            }
          }
        }
        return;
      }
    }
  }

  static class CloudProjectQuickFixJob extends WorkspaceJob {

    final CloudProjectQuickFixListener outer;
    private final IProject newProject;

    CloudProjectQuickFixJob(CloudProjectQuickFixListener outer, String name, IProject newProject) {
      super(name);
      this.outer = outer;
      this.newProject = newProject;
    }

    /**
     * The three descriptor edits run in this order. If one throws ResourceStoreException, the rest
     * are skipped and a warning status is returned instead of failing the job.
     */
    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException{

      try {
        DeploymentDescriptorProblemQuickFixer.addUniqueCookiePath(this.newProject);
        DeploymentDescriptorProblemQuickFixer.addVerbose(this.newProject);
        DeploymentDescriptorProblemQuickFixer.addLoginConfig(this.newProject);
      } catch (ResourceStoreException e) {
        return CloudPlugin.createWarningStatus("Failed to update weblogic.xml with unique cookie path", e);
      }

      return Status.OK_STATUS;

    }
  }
  
  /**
   * NLS fills these fields from a message bundle named after WhitelistBuilder's class name when
   * this class is first loaded. missingFile1 serves both as the message prefix and as the key for
   * finding missing-file markers.
   */
  final static class Resources extends NLS {
    public static String typeAccessProblem;
    public static String methodAccessProblem;
    public static String fieldAccessProblem;

    public static String missingFile1;
    public static String missingFile2;

    static {
      initializeMessages( WhitelistBuilder.class.getName(), Resources.class );
    }
  }
}
