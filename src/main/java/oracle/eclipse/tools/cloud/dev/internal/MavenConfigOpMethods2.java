/*
 * Generates Maven build files for an Eclipse workspace project and the projects it references,
 * then pushes the library jars found on their classpaths to a remote Maven repository. execute
 * runs generateMavenArtifacts inside a workspace runnable. That method either adds repository
 * blocks to an existing hand-written pom, or regenerates poms through generatePomForEarProject or
 * generatePomForProject and writes an aggregating root pom under .maven.build. Jars collected
 * along the way, keyed by SHA-1 checksum, are installed locally when missing and then deployed.
 * The static fields devCloudTarget and mavenAuthProfileId are shared by every method, and execute
 * must set the connection before any pom or deployment step reads it.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.IMavenConfig;
import oracle.eclipse.tools.cloud.dev.IModulePomGenConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.cloud.maven.MavenRunner;
import oracle.eclipse.tools.cloud.maven.config.MavenSettingsModelFactory;
import oracle.eclipse.tools.cloud.maven.pom.IDependency;
import oracle.eclipse.tools.cloud.maven.pom.IMavenProjectModel;
import oracle.eclipse.tools.cloud.maven.pom.IModule;
import oracle.eclipse.tools.cloud.maven.pom.IRepository;
import oracle.eclipse.tools.cloud.maven.pom.PomModelFactory;
import oracle.eclipse.tools.cloud.maven.pom.ScopeType;
import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModuleRef;
import oracle.eclipse.tools.weblogic.j2eelib.LibraryModulesSvc;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.ProgressMonitorBridge;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.sapphire.util.MutableReference;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualArchiveComponent;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IRuntime;

/**
 * Holds only static methods and static state. The restriction warning is suppressed because it
 * uses internal Eclipse classes such as JavaModelManager, VirtualArchiveComponent and
 * FacetedProjectUtilities.
 */
@SuppressWarnings("restriction")
public class MavenConfigOpMethods2
{

    /**
     * Set by execute from the parent push operation's connection name. It is read by
     * getRemoteMavenAuthProfileId and updateDcsRepositoryInPom, and it is not cleared after a run,
     * so later direct calls see the last connection set.
     */
    private static CloudConnection devCloudTarget = null;
    /**
     * Lazily filled cache of the auth profile id for devCloudTarget; null means not looked up yet.
     * execute resets it in its finally block so the next run resolves against its own connection.
     */
    private static String mavenAuthProfileId = null;

    /**
     * Builds a fresh project-name to configured-artifact-id map on each call. If two configured
     * modules share a project name, the later one wins because HashMap.put overwrites.
     */
    private static Map<String, String> getArtifactIdMap(IMavenConfig op)
    {
        Map<String, String> artifactIdMap = new HashMap<String, String>();

        for (IModulePomGenConfig pm : op.getProjectModules())
        {
            artifactIdMap.put(pm.getProjectName().content(), pm.getArtifactId().content());
        }

        return artifactIdMap;
    }

    /**
     * Entry point: resolves the cloud connection, then runs generateMavenArtifacts as one
     * workspace operation and returns its status. If the workspace run itself throws, the
     * CoreException's status is returned instead.
     */
    public static Status execute(final IMavenConfig op, final IProject project, final ProgressMonitor monitor)
    {
        final MutableReference<Status> status = new MutableReference<Status>();

        // Assumes the config element's parent is an IPushProjectsToCloudOp; any other parent type
        // fails here with a ClassCastException.
        final IPushProjectsToCloudOp pushOp = (IPushProjectsToCloudOp) op.parent().element();
        devCloudTarget =
            DevCloudCore.findConnection(pushOp.getConnectionName().content());

        IWorkspaceRunnable wr = new IWorkspaceRunnable()
        {

            public void run(IProgressMonitor monitor) throws CoreException
            {
                // The anonymous runnable cannot assign a local variable, so the result is passed
                // out through the MutableReference.
                status.set(generateMavenArtifacts(op, project, monitor));
            }
        };
        IWorkspace ws = ResourcesPlugin.getWorkspace();

        try
        {
            // Using the workspace root as scheduling rule locks the whole workspace, which the
            // recursive pom rewrites across several projects need. AVOID_UPDATE defers resource
            // change notifications until the batch ends.
            ws.run(wr, ws.getRoot(), IWorkspace.AVOID_UPDATE, ProgressMonitorBridge.create(monitor));
        }
        catch (CoreException e)
        {
            return StatusBridge.create(e.getStatus());
        }

        finally {
            // Runs on both success and failure so a cached profile id never leaks into a run
            // against another connection.
            mavenAuthProfileId = null;
        }

        // Holds whatever generateMavenArtifacts returned, including its own error or cancel
        // statuses.
        return status.get();
    }

    /**
     * The first call queries the Maven settings for devCloudTarget. Later calls in the same run
     * reuse the value, so the deploy loop does a single lookup.
     */
    private static String getRemoteMavenAuthProfileId()
    {
        if (mavenAuthProfileId == null)
        {
            // Look up the auth profile for the developer cloud maven repository
            mavenAuthProfileId = MavenSettingsModelFactory.getAuthProfileId(devCloudTarget);
        }
        return mavenAuthProfileId;
    }

    /**
     * Returns OK at once when build-file generation is off. A pom.xml without the generator marker
     * is treated as user-owned and only gets repository blocks. Otherwise every pom is
     * regenerated, and each collected library jar is then installed and deployed. Any exception,
     * including the RuntimeExceptions the helpers wrap, becomes an error status.
     */
    private static Status generateMavenArtifacts(final IMavenConfig op, IProject project, IProgressMonitor monitor)
    {
        String pjname, groupId;
        IMavenProjectModel pomModel = null;

        monitor.beginTask("Generate Maven pom.xml:", 300);
        try
        {
            boolean genBuildFiles = op.getGenerateBuildFiles().content();

            if (!genBuildFiles)
            {
                return Status.createOkStatus();
            }

            IFile f = project.getFile("pom.xml");

            // isGeneratedByOEPE looks for the marker comment that generatePomForProject writes. A
            // pom lacking it is never deleted or rewritten here.
            if (f.exists() && !isGeneratedByOEPE(f))
            {
                // Kept in the outer variable so the finally block disposes it on every exit path.
                pomModel = PomModelFactory.loadWorkspaceFile(f);
                ElementList<IRepository> repos = pomModel.getRepositories();
                ElementList<IRepository> distrManagement = pomModel.getDistributionManagement();

                // only update a user pom that has neither repositories nor distributionManagement
                if ((repos.size() < 1) && (distrManagement.size() < 1))
                {
                    // Add repositories block
                    updateDcsRepositoryInPom(f, op);
                }
                return Status.createOkStatus();
            }

            IWorkspace ws = ResourcesPlugin.getWorkspace();
            pjname = project.getName();
            groupId = op.getGroupId().content();

            project = ws.getRoot().getProject(pjname);

            // Maps a SHA-1 checksum to one jar file. The pom generators fill it for the whole
            // project tree, and the loop below consumes it, so each distinct jar content is
            // deployed once.
            Map<String, File> libJarsMap = new HashMap<String, File>();
            monitor.worked(1);

            // An EAR is expanded through its module references; any other project is treated as
            // the top of its own reference tree. Both paths fill childModules, which becomes the
            // root pom's module list. LinkedHashSet keeps insertion order and drops repeats.
            if (FacetedProjectUtilities.isProjectOfType(project, IJ2EEFacetConstants.ENTERPRISE_APPLICATION))
            {
                Set<String> childModules = new LinkedHashSet<String>();
                generatePomForEarProject(op, groupId, project, childModules, libJarsMap, monitor);
                generateMavenRootProjectPom(groupId, project, childModules, monitor);
            }
            else
            {
                Set<String> childModules = new LinkedHashSet<String>();
                generatePomForProject(op, groupId, project, childModules, libJarsMap, monitor);
                generateMavenRootProjectPom(groupId, project, childModules, monitor);
            }

            String userHome = System.getProperty("user.home");

            // Each jar is published with group oepe-synth, version 1.0 and artifact id "<short
            // name>-<checksum>". These are the same coordinates that generatePomForProject writes
            // as dependencies, so the generated poms resolve the deployed jars.
            for (Map.Entry<String, File> entry : libJarsMap.entrySet())
            {
                // A runner is obtained per jar from the project's primary runtime.
                // getWebLogicRuntime returns null when the project has no primary runtime.
                MavenRunner mvnRunner = MavenRunner.getMavenRunner(getWebLogicRuntime(project));
                String checksum = entry.getKey();
                File jarFile = entry.getValue();
                String groupSpec = "oepe-synth";
                // Converts a group id to the Maven repository directory layout. For "oepe-synth"
                // there are no dots, so the path stays "oepe-synth".
                String repoPath = groupSpec.replace('.', '/');
                // If getShortName gives "foo" and the checksum is "ab12", this yields "foo-ab12".
                // The directory checked below is then ~/.m2/repository/oepe-synth/foo-ab12.
                String artifactId = MavenUtil.getShortName(jarFile) + "-" + checksum;
                File wlsSysLibRepoDir =
                    new File(userHome + "/.m2/repository/" + repoPath + "/" + artifactId);
                // An existing artifact directory counts as already installed; the 1.0 version
                // folder inside it is not checked.
                if (!wlsSysLibRepoDir.exists())
                {
                    // library jar files may have not installed previously
                    MavenUtil.installLibraryJarToLocalRepo(mvnRunner, jarFile, groupSpec, artifactId, "1.0",
                        monitor);
                }

                // Deploy libraries to the developer cloud maven repository
                String authProfileId = getRemoteMavenAuthProfileId();
                String mvnRepoUrl = op.getMavenRepositoryUrl().content();
                // Deployment runs for every jar on every run, whether or not the local install was
                // skipped.
                MavenUtil.deployLibraryToRemoteRepo(mvnRunner, authProfileId, mvnRepoUrl, jarFile,
                    groupSpec, artifactId, "1.0", monitor);

                monitor.worked(1);
                // Cancellation is only checked after a jar has been deployed, so the current jar
                // always completes first.
                if (monitor.isCanceled())
                {
                    return StatusBridge.create(CloudPlugin.createErrorStatus(
                        "Maven artifacts generation is canceled", null));

                }
            }

        }
        catch (Exception e)
        {
            // Helpers wrap checked exceptions in RuntimeException, so failures from any pom step
            // end up here and are reported as one error status.
            CloudPlugin.logError("Failed to generate Maven artifacts.", e);
            return StatusBridge
                .create(CloudPlugin.createErrorStatus(
                    "Failed to generate Maven artifacts. See Error Log view for more details.", e));
        }
        finally
        {
            // Only the user pom loaded in the early branch is disposed here; models created during
            // regeneration are not held in this variable.
            if (pomModel != null)
            {
                pomModel.dispose();
            }
            monitor.done();
        }
        return Status.createOkStatus();
    }

    /**
     * Regenerates one project's pom. It keeps the group and artifact ids of any existing pom and
     * deletes the old file. It adds dependencies for referenced projects (recursing into each one
     * first seen), for container library jars and, for war, for javaee-web-api. It saves, splices
     * in the build section and adds repository blocks. Checked exceptions are rethrown as
     * RuntimeException.
     */
    private static void generatePomForProject(final IMavenConfig op, final String groupId, final IProject p,
        final Set<String> childModules, final Map<String, File> libJarsMap, IProgressMonitor monitor)
    {
        try
        {
            Map<String, String> artifactIdMap = getArtifactIdMap(op);
            String packaging = getProjectType(p);
            String compName = null;
            IFile pom = p.getFile("pom.xml");
            String existingGroupId = null;
            String existingArtifactId = null;

            if (pom.exists())
            {
                IMavenProjectModel pomModel = null;
                // If the old pom cannot be loaded, both existing ids stay null and the configured
                // or default ids are used instead.
                try
                {
                    pomModel = PomModelFactory.loadWorkspaceFile(pom);
                    existingGroupId = pomModel.getGroupId().content();
                    existingArtifactId = pomModel.getArtifactId().content();
                    pomModel.dispose();
                }
                catch (ResourceStoreException e)
                {
                    // Ignore a pom.xml that is not a valid maven pom
                }

                // Delete existing pom.xml file
                pom.delete(true, new NullProgressMonitor());
            }

            monitor.subTask("generate Maven Pom for " + p.getName());

            // Precedence: the existing pom's artifact id, then the configured id, then the project
            // name. For example, project "web" configured as "web-app" with no prior pom gets
            // "web-app".
            String artifactId = artifactIdMap.get(p.getName());

            if (existingArtifactId != null)
            {
                artifactId = existingArtifactId;
            }
            else
            {
                artifactId = (artifactId != null ? artifactId : p.getName());
            }

            // The group id follows the same rule: an id read from the old pom overrides the
            // configured one.
            IMavenProjectModel model =
                PomModelFactory.getMavenProjectModel(pom, (existingGroupId != null ? existingGroupId
                    : groupId), artifactId, packaging);

            Map<String, LibraryModuleRef> sharedLibMap = new HashMap<String, LibraryModuleRef>();

            for (LibraryModuleRef ref : LibraryModulesSvc.getClasspathReferences(p))
            {
                sharedLibMap.put(ref.getName(), ref);
            }

            // Add project module dependencies
            IVirtualComponent comp = ComponentCore.createComponent(p);

            if (comp != null)
            {
                // Each referenced component becomes a dependency. Archive references are skipped
                // because their jars are collected from the classpath containers below.
                for (IVirtualReference ref : comp.getReferences())
                {
                    IVirtualComponent vcomp = ref.getReferencedComponent();

                    if (vcomp instanceof VirtualArchiveComponent)
                    {
                        // Weblogic system libraries will be added separately
                        continue;
                    }

                    IProject childProj = vcomp.getProject();

                    // Map the virtual component name to a potential mapped artifact id
                    compName = artifactIdMap.get(vcomp.getName());

                    addChildProject(model, groupId, childProj, compName, false);

                    // childModules works as a visited set so a project reached through several
                    // paths, or through a cycle, gets its pom generated once. The dependency line
                    // above is still added for every referencing project.
                    if (childModules.contains(childProj.getName()))
                    {
                        continue;
                    }

                    childModules.add(childProj.getName());
                    generatePomForProject(op, groupId, childProj, childModules, libJarsMap, monitor);
                }
            }

            IJavaProject jproj = org.eclipse.jdt.core.JavaCore.create(p);

            // find all wls system libraries
            for (IClasspathEntry cpe : jproj.getRawClasspath())
            {
                // Only classpath containers are scanned. Unresolvable containers and the JRE
                // container are skipped, so JDK classes never become dependencies.
                if (cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
                {
                    JavaModelManager manager = JavaModelManager.getJavaModelManager();
                    IClasspathContainer cc = manager.getClasspathContainer(cpe.getPath(), jproj);
                    final String ccPath =
                        cc != null ? cc.getPath().toPortableString() : cpe.getPath().toString();
                    if (cc == null || ccPath.startsWith("org.eclipse.jdt.launching.JRE_CONTAINER"))
                    {
                        continue;
                    }

                    for (IClasspathEntry wlsCpe : cc.getClasspathEntries())
                    {
                        if (wlsCpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
                        {
                            File jarFile = wlsCpe.getPath().toFile();

                            // Missing paths and directory entries are ignored; only existing files
                            // are hashed and deployed.
                            if (jarFile.exists() && !jarFile.isDirectory())
                            {
                                // we use jar sha1 checksum to prevent duplicate wls system
                                // libraries
                                String sha1Checksum = OracleCloudTools.getSHA1CheckSum(jarFile);

                                if (!libJarsMap.containsKey(sha1Checksum))
                                {
                                    File jar = libJarsMap.get(sha1Checksum);
                                    if (jar != null)
                                    {
                                        if (jar.equals(jarFile))
                                        {
                                            continue;
                                        }
                                        else if (jar.getName().equals(jarFile.getName()))
                                        {
                                            // Found two jar files with same name and checksum
                                            // values in different locations
                                            CloudPlugin.logInfo("Found two JAR files with same checksum at different locations: "
                                                + jar.getAbsolutePath()
                                                + " "
                                                + jarFile.getAbsolutePath());
                                            continue;
                                        }
                                        else
                                        {
                                            CloudPlugin.logWarning("Found two JAR files with same checksum but different names: "
                                                + jar.getAbsolutePath()
                                                + " "
                                                + jarFile.getAbsolutePath(), null);
                                        }
                                    }

                                    // The first jar seen for a checksum is the one later installed
                                    // and deployed; other files with identical content share that
                                    // entry.
                                    libJarsMap.put(sha1Checksum, jarFile);
                                }

                                // Add dependency in the pom (use checksum to ensure uniqueness)
                                IDependency wlsCpeDep = model.getDependencies().insert();
                                wlsCpeDep.setGroupId("oepe-synth");
                                artifactId =
                                    MavenUtil.getShortName(jarFile) + "-" + sha1Checksum;
                                wlsCpeDep.setArtifactId(artifactId);
                                wlsCpeDep.setVersion("1.0");
                                wlsCpeDep.setType("jar"); // FIXME assuming jar format

                                // Jars from WebLogic system or shared library containers get
                                // provided scope, so they are compiled against but not packaged.
                                if (isWeblogicProvidedLibrary(cpe))
                                {
                                    wlsCpeDep.setScope(ScopeType.PROVIDED);
                                }
                            }
                        }
                    }
                }
            }

            // War projects also compile against javaee-web-api 6.0 with provided scope.
            if (packaging.equals("war"))
            {
                // Add javaee-web-api dependency
                IDependency dep = model.getDependencies().insert();
                dep.setGroupId("javax");
                dep.setArtifactId("javaee-web-api");
                dep.setVersion("6.0");
                dep.setScope(ScopeType.PROVIDED);
            }

            try
            {
                // The model is saved first so the file exists. The build section is then spliced
                // in as raw text just before the first "</project>", which the saved file must
                // contain for the substring calls to work.
                model.resource().save();

                // Add project build information
                String text = FileUtil.readTextFile(pom.getLocation().toFile());

                int n = text.indexOf("</project>");
                StringBuffer buf = new StringBuffer(text.substring(0, n));

                // FIXME Use sapphire API to do this work
                buf.append("\n<!-- ************************* -->\n"); // add as marker
                // War and ejb projects get their packaging plugin templates; anything else uses
                // the plain jar template.
                if (packaging.equals("war"))
                {
                    String content = generateBuildSectionFor(jproj, WEB_PROJ_BUILD_SECTION);
                    buf.append(content);
                }
                else if (packaging.equals("ejb"))
                {
                    String content = generateBuildSectionFor(jproj, EJB_PROJ_BUILD_SECTION);
                    buf.append(content);
                }
                else
                {
                    // Jar project
                    String content = generateBuildSectionFor(jproj, UTIL_PROJ_BUILD_SECTION);
                    buf.append(content);
                }
                buf.append(text.substring(n));

                // The file must be written before updateDcsRepositoryInPom runs, because that
                // method re-reads it from disk and appends to its content.
                FileUtil.writeTextFile(pom.getLocation().toFile(), buf.toString());

                // Add repositories block
                updateDcsRepositoryInPom(pom, op);

                // Refresh project folder
                pom.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            }
            catch (ResourceStoreException e)
            {
                throw new RuntimeException(e);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
        catch (JavaModelException e)
        {
            throw new RuntimeException(e);
        }
        catch (CoreException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The system library container must match exactly, while any path starting with the shared
     * prefix counts, covering each individual shared library container.
     */
    private static boolean isWeblogicProvidedLibrary(final IClasspathEntry cpe)
    {
        String path = cpe.getPath().toPortableString();

        if ("oracle.eclipse.tools.weblogic.lib.system".equals(path)
            || path.startsWith("oracle.eclipse.tools.weblogic.lib.shared"))
        {
            return true;
        }
        return false;
    }

    /**
     * Collects the raw source folders as project-relative paths by stripping the "/<project>/"
     * prefix. The first becomes sourceDirectory, and each becomes a resource directory that
     * excludes .java files. The rest go into a build-helper add-source plugin. For "/p/src" and
     * "/p/gen", sourceDirectory is "src" and one <source>gen</source> is added. At least one
     * source folder under the project is required, or get(0) throws.
     */
    private static String generateBuildSectionFor(final IJavaProject jproj, final String template)
        throws JavaModelException
    {
        List<String> javaSrcPathList = new ArrayList<String>();

        String projPathPrefix = jproj.getPath() + "/";

        // Resolve source path entries
        for (IClasspathEntry cpe : jproj.getRawClasspath())
        {
            if (cpe.getEntryKind() == IClasspathEntry.CPE_SOURCE)
            {
                String s = cpe.getPath().toPortableString();
                javaSrcPathList.add(s.substring(projPathPrefix.length()));
            }
        }

        // Generate java source paths
        StringBuilder resBuilder = new StringBuilder();

        for (String s : javaSrcPathList)
        {
            final String resElement = String.format(RESOURCE_ELEMENT, s);
            resBuilder.append(resElement);
        }

        String resourcesElements = resBuilder.toString();

        String multiSourceElement = "";

        if (javaSrcPathList.size() > 1)
        {
            StringBuilder sourceBuilder = new StringBuilder();

            // skip the first directory entry, since it is already defined by <sourceDirectory>
            for (int i = 1; i < javaSrcPathList.size(); ++i)
            {
                sourceBuilder.append("\n         <source>" + javaSrcPathList.get(i) + "</source>\n");
            }

            multiSourceElement = String.format(MULTI_SOURCE_DIRECTORY_SECTION, sourceBuilder.toString());
        }

        String firstSrcPath = javaSrcPathList.get(0);
        // Each template takes three %s slots in order: source directory, resource elements and the
        // optional extra plugin. The same call turns every %n, including those in the embedded
        // webdav section, into line separators.
        String content = String.format(template, firstSrcPath, resourcesElements, multiSourceElement);

        return content;
    }

    /**
     * Regenerates an EAR pom, always ignoring any existing ids. Only USES references are
     * considered. Archive references only feed libJarsMap, with no pom dependency, while project
     * references become dependencies and get their own poms generated recursively. The ear build
     * section and repository blocks are then added as text.
     */
    private static void generatePomForEarProject(final IMavenConfig op, final String groupId,
        final IProject earProject, final Set<String> childModules, final Map<String, File> libJarsMap,
        IProgressMonitor monitor)
    {
        try
        {
            Map<String, String> artifactIdMap = getArtifactIdMap(op);
            IFile pom = earProject.getFile("/pom.xml");

            // Delete existing pom.xml in ear project folder if any
            if (pom.exists())
            {
                pom.delete(true, new NullProgressMonitor());
            }

            monitor.subTask("generating Maven Pom for " + earProject.getName());

            String artifactId = artifactIdMap.get(earProject.getName());
            artifactId = (artifactId != null ? artifactId : earProject.getName());

            IMavenProjectModel model =
                PomModelFactory.getMavenProjectModel(pom, groupId, artifactId, "ear");

            IVirtualComponent earComp = ComponentCore.createComponent(earProject);

            for (IVirtualReference ref : earComp.getReferences())
            {
                if (ref.getDependencyType() == IVirtualReference.DEPENDENCY_TYPE_USES)
                {
                    IVirtualComponent childComp = ref.getReferencedComponent();

                    if (childComp instanceof VirtualArchiveComponent)
                    {
                        IPath path = ((VirtualArchiveComponent) childComp).getArchivePath();
                        File jarFile = path.toFile();

                        // The archive path may be workspace-relative; when it is not a file on
                        // disk, it is resolved through the workspace root to its local location.
                        if (!jarFile.exists())
                        {
                            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
                            jarFile = file.getLocation().toFile();
                        }

                        String checksum = OracleCloudTools.getSHA1CheckSum(jarFile);
                        File jar = libJarsMap.get(checksum);
                        if (jar != null)
                        {
                            // A jar with the same checksum and name was already recorded, so it is
                            // skipped. With a different name, the warning is logged and the new
                            // file replaces the recorded one.
                            if (jar.getName().equals(jarFile.getName()))
                            {
                                CloudPlugin.logInfo("Found two JAR files with same checksum: "
                                    + jar.getAbsolutePath() + " "
                                    + jarFile.getAbsolutePath());
                                continue;
                            }
                            else
                            {
                                CloudPlugin.logWarning("Found two JAR files with same checksum but different names: "
                                    + jar.getAbsolutePath()
                                    + " " + jarFile.getAbsolutePath(), null);
                            }
                        }

                        libJarsMap.put(checksum, jarFile);
                    }
                    else
                    {
                        IProject childProj = childComp.getProject();

                        // Map the virtual component name to a potential mapped artifact id
                        String compName = artifactIdMap.get(childComp.getName());

                        addChildProject(model, groupId, childProj, compName, true);
                        // Recursion runs before the name is added, so the child's own referenced
                        // projects are visited and registered first.
                        generatePomForProject(op, groupId, childProj, childModules, libJarsMap, monitor);
                        childModules.add(childProj.getName());
                    }
                }
            }

            model.resource().save();

            // Add ear build section at the end of the pom file
            String text = FileUtil.readTextFile(pom.getLocation().toFile());

            int n = text.indexOf("</project>");
            StringBuffer buf = new StringBuffer(text.substring(0, n));

            // The EAR template has no %s slot; formatting only converts its %n markers.
            buf.append(String.format(EAR_PROJ_BUILD_SECTION, ""));

            buf.append(text.substring(n));

            FileUtil.writeTextFile(pom.getLocation().toFile(), buf.toString());

            // Add repositories block
            updateDcsRepositoryInPom(pom, op);
        }
        catch (ResourceStoreException e)
        {
            throw new RuntimeException(e);
        }
        catch (CoreException e)
        {
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true only when the marker appears after offset 0. An unreadable file also yields
     * false, which makes the caller treat it as a user pom.
     */
    public static boolean isGeneratedByOEPE(final IFile pom)
    {
        try
        {
            String text = FileUtil.readTextFile(pom.getLocation().toFile());
            if (text.indexOf("<!-- ************************* -->") > 0)
            {
                return true;
            }
        }
        catch (IOException e)
        {
            return false;
        }

        return false;
    }

    /**
     * Makes three independent text checks. The webdav wagon extension is needed for the dav: URL,
     * and distributionManagement and repositories are each added only when absent. Poms produced
     * by the sub-project and ear templates already contain the extension, so it is not added
     * twice. Any text already present is left untouched.
     */
    static void updateDcsRepositoryInPom(final IFile pom,
            final IMavenConfig op) throws IOException, CoreException
    {
        // FIXME Use sapphire API to do this work
        String text = FileUtil.readTextFile(pom.getLocation().toFile());

        // Add Maven WEBDAV build extension if not already exists
        // since developer cloud uses webdav as the protocol
        if (text.indexOf("<artifactId>wagon-webdav-jackrabbit</artifactId>") < 0) {
            // The extension is inserted just before the first "</build>" so it lands inside the
            // existing build element.
            final int buildSection = text.indexOf("</build>");
            if (buildSection < 0) {
                final int end = text.indexOf("</project>");
                // Without a build element, the extension is wrapped in a new one placed before
                // "</project>".
                text = text.substring(0, end) + "<build>" + String.format(MVN_WEBDAV_BUILD_EXT_SECTION) + "</build>" + String.format("%n") + text.substring(end);
            } else {
                text = text.substring(0, buildSection) + String.format(MVN_WEBDAV_BUILD_EXT_SECTION) + text.substring(buildSection);
            }

        }

        // Recomputed after the extension insert, because the text may have grown.
        final int n = text.indexOf("</project>");
        final StringBuffer buf = new StringBuffer(text.substring(0, n));

        // The repository id must equal the server id holding the credentials, so the profile id is
        // looked up here for the current devCloudTarget.
        final String repoId = MavenSettingsModelFactory.getAuthProfileId(devCloudTarget);
        final String repoUrl = op.getMavenRepositoryUrl().content();

        // Add distributionManagement section if not already exists
        if (text.indexOf("<distributionManagement>") < 0) {
            final String distMgmtSection = String.format(DIST_MANAGEMENT_SECTION, repoUrl);
            buf.append(distMgmtSection);
        }

        // Add repositories section if not already exists
        if (text.indexOf("<repositories>") < 0) {
            final String devCloudMvnRepo = String.format(DEV_CLOUD_MAVEN_REPO_SECTION, repoId, repoUrl);
            buf.append(devCloudMvnRepo);
        }

        buf.append(text.substring(n));
        FileUtil.writeTextFile(pom.getLocation().toFile(), buf.toString());
        // Refresh project folder
        pom.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
    }

    /**
     * Adds a dependency on a sibling project using the shared group id and the fixed version
     * 1.0.0-SNAPSHOT. An ejb dependency gets provided scope outside an EAR, but keeps the default
     * scope inside an EAR so it is packaged.
     */
    private static void addChildProject(IMavenProjectModel model, String groupId, IProject childProj,
        String compName, boolean isInEarProject)
    {
        IDependency dep = model.getDependencies().insert();
        dep.setGroupId(groupId);
        dep.setArtifactId(compName);
        dep.setVersion("1.0.0-SNAPSHOT");
        String type = getProjectType(childProj);
        dep.setType(type);
        if (type.equals("ejb") && !isInEarProject)
        {
            dep.setScope(ScopeType.PROVIDED);
        }
    }

    /**
     * Defaults to jar, including when facet lookup fails. If a project has both the web and ejb
     * facets, ejb wins because it is checked last.
     */
    private static String getProjectType(IProject childProj)
    {
        String type = "jar"; // default to jar

        try
        {
            IFacetedProject facetProject = ProjectFacetsManager.create(childProj);

            if (facetProject != null)
            {
                if (facetProject.hasProjectFacet(IJ2EEFacetConstants.DYNAMIC_WEB_FACET))
                {
                    type = "war";
                }
                if (facetProject.hasProjectFacet(IJ2EEFacetConstants.EJB_FACET))
                {
                    type = "ejb";
                }
            }
        }
        catch (CoreException e)
        {
        }

        return type;
    }

    /**
     * Creates the .maven.build folder with force and local flags when missing, and returns its
     * handle either way.
     */
    private static IFolder getMavenRootProjectFolder(IProject project, IProgressMonitor monitor)
        throws CoreException
    {
        IFolder rootPomProjFolder = project.getFolder(".maven.build");

        if (!rootPomProjFolder.exists())
        {
            rootPomProjFolder.create(true, true, monitor);
        }

        return rootPomProjFolder;
    }

    // Generate root maven Pom in <project>/.maven.build

    private static void generateMavenRootProjectPom(String groupId, IProject parentProject,
        Set<String> childModules, IProgressMonitor monitor) throws CoreException,
        ResourceStoreException
    {
        // Writes an aggregating pom with packaging pom and artifact id "<project>.maven.build". It
        // lists each child as "../../<name>" and the project itself as "../" last. Paths are
        // relative to .maven.build, so "../.." is the project's parent directory, and child
        // projects must sit beside the project on disk. For "shop" with child "shop-ejb", the
        // modules are ../../shop-ejb and ../.
        IFolder rootPomProjFolder = getMavenRootProjectFolder(parentProject, monitor);
        IFile pom = rootPomProjFolder.getFile("/pom.xml");

        // Delete existing root pom.xml
        if (pom.exists())
        {
            pom.delete(true, new NullProgressMonitor());
        }

        monitor.subTask("generate root pom for building " + parentProject.getName()
            + " and its dependencies.");

        String artifactId = parentProject.getName() + ".maven.build";
        IMavenProjectModel model =
            PomModelFactory.getMavenProjectModel(pom, groupId, artifactId, "pom");

        IModule module = null;

        for (String s : childModules)
        {
            module = model.getModules().insert();
            module.setName("../../" + s);
        }

        module = model.getModules().insert();
        module.setName("../");

        model.resource().save();

        // Refresh project folder
        try
        {
            // A refresh failure is only printed and does not fail the generation.
            pom.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server runtime bridged from the project's primary facet runtime, or null when
     * none is set.
     */
    private static IRuntime getWebLogicRuntime(IProject project) throws CoreException
    {
        IFacetedProject facetedProject = ProjectFacetsManager.create(project);
        org.eclipse.wst.common.project.facet.core.runtime.IRuntime facetRuntime =
            facetedProject.getPrimaryRuntime();

        if (facetRuntime != null)
        {
            IRuntime runtime = RuntimeBridgeUtil.bridge(facetRuntime);
            return runtime;
        }

        return null;
    }

    /**
     * Contains no %s, only %n, so formatting it with no arguments just turns %n into line
     * separators. It is embedded in the ear, web, ejb and util build templates, which is why
     * generated poms already contain the wagon-webdav-jackrabbit line that
     * updateDcsRepositoryInPom checks for.
     */
    private static String MVN_WEBDAV_BUILD_EXT_SECTION ="%n"+
            "\t<extensions>%n"+
            "\t\t<extension>%n"+
            "\t\t\t<artifactId>wagon-webdav-jackrabbit</artifactId>%n"+
            "\t\t\t<groupId>org.apache.maven.wagon</groupId>%n"+
            "\t\t\t<version>2.2</version>%n"+
            "\t\t</extension>%n"+
            "\t</extensions>%n";

    // Ear Template
    private static String EAR_PROJ_BUILD_SECTION = "<build>%n" +
        " <plugins>%n" +
        "  <plugin>%n" +
        "    <artifactId>maven-ear-plugin</artifactId>%n" +
        "    <version>2.7</version>%n" +
        "    <configuration>%n" +
        "      <earSourceDirectory>EarContent</earSourceDirectory>%n" +
        "      <earSourceExcludes>META-INF/application.xml</earSourceExcludes>%n" +
        "      <version>5</version>%n" +
        "    </configuration>%n" +
        "  </plugin>%n" +
        " </plugins>%n"
        + MVN_WEBDAV_BUILD_EXT_SECTION + "</build>%n";

    // All sub-project types
    private static String RESOURCE_ELEMENT =
        " <resource>%n" + "    <directory>%s</directory>%n" + "    <excludes>%n" +
            "      <exclude>**/*.java</exclude>%n" + "    </excludes>%n" + "  </resource>%n";

    // Web Project template
    private static String WEB_PROJ_BUILD_SECTION = "<build>%n" +
        "<sourceDirectory>%s</sourceDirectory>%n" +
        "<resources>%n" +
        "%s" +
        "</resources>%n" +
        "<plugins>%n" +
        "  <plugin>%n" +
        "    <artifactId>maven-war-plugin</artifactId>%n" +
        "    <version>2.2</version>%n" +
        "    <configuration>%n" +
        "      <warSourceDirectory>WebContent</warSourceDirectory>%n" +
        "      <failOnMissingWebXml>false</failOnMissingWebXml>%n" +
        "    </configuration>%n" + "  </plugin>%n" + "%s" +
        "</plugins>%n" + MVN_WEBDAV_BUILD_EXT_SECTION + "</build>%n";

    // EJB Project template
    private static String EJB_PROJ_BUILD_SECTION = "<build>%n" +
        "<sourceDirectory>%s</sourceDirectory>%n" +
        "<resources>%n" + "%s" + "</resources>%n" + "<plugins>%n" +
        "  <plugin>%n" +
        "  <artifactId>maven-ejb-plugin</artifactId>%n" +
        "  \t<configuration>%n" +
        "         <ejbVersion>3.0</ejbVersion>" +
        "         <archive>%n" +
        "  \t\t\t<manifest>%n" +
        "               <addClasspath>true</addClasspath>%n" +
        "            </manifest>%n" +
        "     </archive> %n" +
        "  \t</configuration>%n" +
        "  </plugin>%n%s" +
        "</plugins>%n" + MVN_WEBDAV_BUILD_EXT_SECTION + "</build>%n";

    /**
     * Its single %s receives the concatenated <source> elements for every source folder after the
     * first.
     */
    private static String MULTI_SOURCE_DIRECTORY_SECTION = " <plugin>%n" +
        "    <groupId>org.codehaus.mojo</groupId>%n" + "    <artifactId>build-helper-maven-plugin</artifactId>%n" +
        "    <version>1.7</version>%n" + "   <executions>%n" + "    <execution>%n" + "     <id>add-source</id>%n" +
        "    <phase>generate-sources</phase>%n" + "\t   <goals>%n" + "    <goal>add-source</goal>%n" +
        "  </goals>%n" + "  <configuration>%n" + "    <sources>%s%n" +
        "    </sources>%n" + "  </configuration>%n" + "  </execution>%n" + " </executions>%n" + "</plugin>%n";

    // Java Utility Project template
    private static String UTIL_PROJ_BUILD_SECTION = "<build>%n" +
        "<sourceDirectory>%s</sourceDirectory>%n" +
        "<resources>%n" + "%s" + "</resources>%n" +
        "%s" + MVN_WEBDAV_BUILD_EXT_SECTION + "</build>%n";

    /**
     * The %s takes the repository URL, which the template prefixes with dav: for the webdav wagon;
     * the repository id and name are fixed.
     */
    private static String DIST_MANAGEMENT_SECTION = "  <distributionManagement>%n" +
        "    <repository>%n" + "\t   <uniqueVersion>false</uniqueVersion>%n" + "\t   <id>DeveloperCloud</id>%n" +
        "\t   <name>Developer Cloud Repository</name>%n" + "\t   <url>dav:%s</url>%n" +
        "\t   <layout>default</layout>%n" + "    </repository>%n" + "  </distributionManagement>%n";

    /**
     * Takes two %s values, the auth profile id and then the repository URL. The leading %n starts
     * the block on a new line after any preceding content.
     */
    private static String DEV_CLOUD_MAVEN_REPO_SECTION = "%n" +
        "  <repositories>%n" + "    <repository>%n" +
        "      <!-- Server credential ID defined in $HOME/.m2/settings.xml -->%n" + "\t   <id>%s</id>%n" +
        "\t   <url>%s</url>%n" + "    </repository>%n" + "  </repositories>%n";
}
