/*
 * Exercises the whitelist checks on web projects made by CloudWebProjects: builder markers on Java
 * sources, JSP pages, descriptors and executable paths, and how they clear on incremental and
 * clean builds and when the cloud targeting is removed; problems reported while an editor
 * reconciles its working copy; descriptor quick fixes, applied by hand or added for a new cloud
 * project; and the archive scan run before publish. Each test makes its own project under a
 * distinct name, and all are deleted after the class. Markers are read through markers, which
 * gives sorted "line: message" strings for one resource, and count, which covers a whole tree.
 */
package oracle.eclipse.tools.whitelist;

import static oracle.eclipse.tools.cloud.StandIns.waitFor;
import static oracle.eclipse.tools.whitelist.CloudWebProjects.WEBLOGIC_XML_MISSING;
import static oracle.eclipse.tools.whitelist.CloudWebProjects.WEBLOGIC_XML;
import static oracle.eclipse.tools.whitelist.CloudWebProjects.WEB_XML;
import static oracle.eclipse.tools.whitelist.CloudWebProjects.WEB_XML_WITHOUT_LOGIN;
import static oracle.eclipse.tools.whitelist.CloudWebProjects.count;
import static oracle.eclipse.tools.whitelist.CloudWebProjects.markers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.server.internal.WhitelistScanToolRunner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jst.j2ee.application.internal.operations.J2EEArtifactExportDataModelProvider;
import org.eclipse.jst.j2ee.internal.web.archive.operations.WebComponentExportDataModelProvider;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eclipse.host.EclipseHost;

class WhitelistJobsTest {

    @BeforeAll
    static void boot() throws Exception {
        // The host must be running before any project, facet or runtime is touched.
        EclipseHost.start();
    }

    @AfterAll
    static void deleteProjects() throws Exception {
        // Removes every project that CloudWebProjects recorded during these tests.
        CloudWebProjects.deleteAll();
    }

    @Test
    void builderMarksJavaDescriptorsAndPathsAndClearsThem() throws Exception {
        final IProject project = CloudWebProjects.create("wl-builder", true,
            "src/app/Bad.java", "package app;\n"
                + "public class Bad {\n"
                + "    public void run() throws Exception {\n"
                + "        Runtime.getRuntime().gc();\n"
                + "        System.exit(1);\n"
                + "        java.io.InputStream in = System.in;\n"
                + "    }\n"
                + "}\n",
            "src/app/Good.java", "package app;\n"
                + "public class Good {\n"
                + "    public String run() { return new java.util.ArrayList<String>().toString() + System.currentTimeMillis(); }\n"
                + "}\n",
            "WebContent/WEB-INF/web.xml", WEB_XML_WITHOUT_LOGIN,
            "WebContent/WEB-INF/weblogic.xml", "<?xml version=\"1.0\"?>\n<weblogic-web-app>\n"
                + "  <session-descriptor><cookie-path>/app</cookie-path></session-descriptor>\n"
                + "  <work-manager><name>wm</name></work-manager>\n</weblogic-web-app>\n",
            "WebContent/start.sh", "echo\n");
        // the facet listener installed the builder when the facets targeted the cloud runtime
        assertTrue(WhitelistBuilder.isWhitelistBuilderInstalled(project));
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);

        final IFile bad = project.getFile("src/app/Bad.java");
        final List<String> javaMarkers = markers(bad);
        // One marker per use, and the line-sorted order puts "4:" before "5:" before "6:".
        assertEquals(3, javaMarkers.size(), javaMarkers.toString());
        assertTrue(javaMarkers.get(0).startsWith("4: Class java.lang.Runtime is not allowed."), javaMarkers.toString());
        assertTrue(javaMarkers.get(1).startsWith("5: Method java.lang.System.exit(int) is not allowed."), javaMarkers.toString());
        assertTrue(javaMarkers.get(2).startsWith("6: Field java.lang.System.in is not allowed."), javaMarkers.toString());
        assertEquals(List.of(), markers(project.getFile("src/app/Good.java")));

        final List<String> web = markers(project.getFile("WebContent/WEB-INF/web.xml"));
        assertEquals(1, web.size(), web.toString());
        assertTrue(web.get(0).startsWith("2: Missing child element <login-config>."), web.toString());
        final List<String> weblogic = markers(project.getFile("WebContent/WEB-INF/weblogic.xml"));
        // The whole marker text is compared, including its trailing newline.
        assertEquals(List.of("4: Element <work-manager> is not allowed.\n"), weblogic);
        final List<String> path = markers(project.getFile("WebContent/start.sh"));
        assertEquals(1, path.size());
        assertTrue(path.get(0).contains("Executable files are not allowed"), path.toString());

        // editing the source clears its markers on the next (incremental) build
        CloudWebProjects.write(bad, "package app;\npublic class Bad {\n    public void run() { System.gc(); }\n}\n");
        // System.gc() is allowed where the Runtime class was not, so the edited file ends up
        // without markers, while start.sh, left untouched, keeps its marker.
        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        assertEquals(List.of(), markers(bad));
        assertEquals(1, markers(project.getFile("WebContent/start.sh")).size());

        // A clean build removes every whitelist marker in the project, and a full build brings
        // them back.
        project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
        assertEquals(0, count(project));
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertTrue(count(project) > 0);
        // no longer targeting the cloud: the facet listener uninstalls the builder
        ProjectFacetsManager.create(project).removeTargetedRuntime(RuntimeManager.getRuntime(CloudWebProjects.RUNTIME_ID), null);
        assertFalse(WhitelistBuilder.isWhitelistBuilderInstalled(project));
        // Removing the targeting also leaves no whitelist markers anywhere in the project.
        assertEquals(0, count(project));
    }

    @Test
    void jspScriptletUsingDisallowedClassIsMarked() throws Exception {
        final IProject project = CloudWebProjects.create("wl-jsp", true,
            "WebContent/WEB-INF/web.xml", WEB_XML,
            "WebContent/WEB-INF/weblogic.xml", WEBLOGIC_XML,
            "WebContent/index.jsp", "<%@ page import=\"java.util.Date\" %>\n<html><body>\n"
                + "<p><% Runtime.getRuntime().gc(); %></p>\n<%= new Date() %>\n</body></html>\n",
            "WebContent/ok.jsp", "<html><%= System.currentTimeMillis() %></html>\n");
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);

        final List<String> jsp = markers(project.getFile("WebContent/index.jsp"));
        // the type and the two calls on it, each once although the page was built twice
        assertEquals(3, jsp.size(), jsp.toString());
        for (String m : jsp) {
            assertTrue(m.startsWith("3: Class java.lang.Runtime is not allowed."), jsp.toString());
        }
        assertEquals(List.of(), markers(project.getFile("WebContent/ok.jsp")));
    }

    @Test
    void reconcileReportsWhitelistProblemsOfCloudWorkingCopiesOnly() throws Exception {
        final String code = "package app;\npublic class Edit {\n    void run() {\n        System.exit(2);\n    }\n}\n";
        // Created without the cloud runtime, with an empty Edit class on disk; the reconcile later
        // supplies the offending text.
        final IProject cloud = CloudWebProjects.create("wl-reconcile", false, "src/app/Edit.java", "package app;\npublic class Edit {\n}\n",
            "WebContent/WEB-INF/web.xml", WEB_XML);
        // targeted at the cloud after the set of cloud projects was read
        assertFalse(WhitelistBuilder.isDeployToCloud(cloud));
        // The reconcile below still reports the problem, so the targeting added afterwards must be
        // seen when the working copy is checked.
        ProjectFacetsManager.create(cloud).addTargetedRuntime(RuntimeManager.getRuntime(CloudWebProjects.RUNTIME_ID), null);
        final List<IProblem> problems = reconcile(cloud.getFile("src/app/Edit.java"), code);
        assertEquals(1, problems.size(), problems.toString());
        assertTrue(problems.get(0).getMessage().startsWith("Method java.lang.System.exit(int) is not allowed."));
        assertEquals(4, problems.get(0).getSourceLineNumber());

        // Never targeted at the cloud, so it has no builder; the same text must then yield no
        // problems at all, which also means the text has no compile problems.
        final IProject plain = CloudWebProjects.create("wl-reconcile-plain", false, "src/app/Edit.java", "package app;\npublic class Edit {\n}\n",
            "WebContent/WEB-INF/web.xml", WEB_XML);
        assertFalse(WhitelistBuilder.isWhitelistBuilderInstalled(plain));
        assertEquals(List.of(), reconcile(plain.getFile("src/app/Edit.java"), code));
    }

    /** The problems an editor is told of when it reconciles its working copy of the file with new text. */
    private static List<IProblem> reconcile(final IFile file, final String text) throws Exception {
        final List<IProblem> problems = new ArrayList<>();
        // Collects every problem reconcile hands over; isActive returning true is what makes the
        // requests arrive.
        final IProblemRequestor requestor = new IProblemRequestor() {
            public void acceptProblem(final IProblem problem) {
                problems.add(problem);
            }

            public void beginReporting() {
            }

            public void endReporting() {
            }

            public boolean isActive() {
                return true;
            }
        };
        // The owner gives that requestor for any working copy, so problems of the copy made with
        // it land in the list.
        final WorkingCopyOwner owner = new WorkingCopyOwner() {
            @Override
            public IProblemRequestor getProblemRequestor(final ICompilationUnit workingCopy) {
                return requestor;
            }
        };
        final ICompilationUnit wc = JavaCore.createCompilationUnitFrom(file).getWorkingCopy(owner, null);
        try {
            // Replaces the buffer of the working copy only; the file on disk keeps its empty
            // class.
            wc.getBuffer().setContents(text);
            // Forced problem detection, with no AST requested; the problems arrive through the
            // owner's requestor.
            wc.reconcile(ICompilationUnit.NO_AST, true, owner, null);
        } finally {
            // Discarded even if reconcile throws, so no working copy outlives the call.
            wc.discardWorkingCopy();
        }
        return problems;
    }

    @Test
    void quickFixesAddLoginConfigCookiePathAndVerbose() throws Exception {
        // web.xml lacks login-config and weblogic.xml lacks cookie-path and verbose: three markers
        // in all.
        final IProject project = CloudWebProjects.create("wl-fix", true,
            "WebContent/WEB-INF/web.xml", WEB_XML_WITHOUT_LOGIN,
            "WebContent/WEB-INF/weblogic.xml", WEBLOGIC_XML_MISSING);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        final IFile web = project.getFile("WebContent/WEB-INF/web.xml");
        final IFile weblogic = project.getFile("WebContent/WEB-INF/weblogic.xml");
        final List<String> found = new ArrayList<>();
        // Inside one workspace operation the fixes' file edits are batched into a single change.
        ResourcesPlugin.getWorkspace().run(monitor -> {
            for (IFile f : new IFile[] { web, weblogic }) {
                for (IMarker marker : f.findMarkers(WhitelistBuilder.PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO)) {
                    try {
                        // The missing tag is read before fix changes the file, e.g.
                        // "<login-config>".
                        found.add(DeploymentDescriptorProblemQuickFixer.findMissingTag(marker));
                        DeploymentDescriptorProblemQuickFixer.fix(marker);
                    } catch (ResourceStoreException e) {
                        // The runnable may throw only CoreException, so the store exception is
                        // wrapped.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, null);
        // Natural order: "<cookie-path>" < "<login-config>" < "<verbose>".
        found.sort(null);
        assertEquals(List.of("<cookie-path>", "<login-config>", "<verbose>"), found);
        // Rebuilding shows the fixed descriptors now satisfy the checks.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertEquals(List.of(), markers(web));
        assertEquals(List.of(), markers(weblogic));
        assertTrue(CloudWebProjects.read(web).contains("login-config"), CloudWebProjects.read(web));
        final String wl = CloudWebProjects.read(weblogic);
        // The added cookie path is the project name after a slash, here "/wl-fix".
        assertTrue(wl.contains("<cookie-path>/wl-fix</cookie-path>") && wl.contains("<verbose>false</verbose>"), wl);
    }

    @Test
    void newCloudWebProjectGetsAllThreeDescriptorFixes() throws Exception {
        // fixed by the listener that the plug-in's start registers
        final IProject project = CloudWebProjects.create("wl-newfix", true, true,
            "WebContent/WEB-INF/web.xml", WEB_XML_WITHOUT_LOGIN,
            "WebContent/WEB-INF/weblogic.xml", WEBLOGIC_XML_MISSING);
        final IFile web = project.getFile("WebContent/WEB-INF/web.xml");
        final IFile weblogic = project.getFile("WebContent/WEB-INF/weblogic.xml");
        // Waits on the file contents rather than asserting at once, as the fixes may land after
        // create returns.
        waitFor(() -> CloudWebProjects.read(web).contains("login-config") && CloudWebProjects.read(weblogic).contains("<verbose>false</verbose>"),
            "the descriptor fixes");
        final String wl = CloudWebProjects.read(weblogic);
        // Again the cookie path is "/" plus the project name.
        assertTrue(wl.contains("<cookie-path>/wl-newfix</cookie-path>") && wl.contains("<verbose>false</verbose>"), wl);
    }

    @Test
    void archiveScanBeforePublishMarksTheSourcesAndFailsOnErrors() throws Exception {
        // Spawn.java uses ProcessBuilder, which the archive scan reports.
        final IProject project = CloudWebProjects.create("wl-scan", true,
            "src/app/Spawn.java", "package app;\npublic class Spawn {\n"
                + "    public Object run() throws Exception { return new ProcessBuilder(\"ls\").start(); }\n}\n",
            "WebContent/WEB-INF/web.xml", WEB_XML,
            "WebContent/WEB-INF/weblogic.xml", WEBLOGIC_XML);
        // scan runs a full build first, so builder markers sit on Spawn.java next to the scan's
        // own.
        final IStatus failed = scan(project);
        assertEquals(IStatus.ERROR, failed.getSeverity(), failed.toString());
        final IMarker[] spawn = project.getFile("src/app/Spawn.java").findMarkers(WhitelistBuilder.PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO);
        final List<String> scanned = new ArrayList<>();
        for (IMarker m : spawn) {
            final String msg = m.getAttribute(IMarker.MESSAGE, "");
            // Only the scan's markers name the class file inside the archive, which separates them
            // from the builder's markers on the same source.
            if (msg.contains("Used in the file \"WEB-INF/classes/app/Spawn.class\"")) {
                assertEquals(IMarker.SEVERITY_ERROR, m.getAttribute(IMarker.SEVERITY, -1));
                scanned.add(msg);
            }
        }
        assertEquals(1, scanned.size(), scanned.toString());
        assertTrue(scanned.get(0).startsWith("Class java.lang.ProcessBuilder is not allowed."), scanned.toString());

        CloudWebProjects.write(project.getFile("src/app/Spawn.java"), "package app;\npublic class Spawn {\n}\n");
        // With the offending code gone, the scan succeeds and no whitelist marker is left in the
        // project.
        assertEquals(Status.OK_STATUS, scan(project));
        assertEquals(0, count(project));

        // an archive the tool cannot read: its whole output goes into one error on the project, which no quick fix takes
        final OracleCloudRuntime runtime = (OracleCloudRuntime) CloudWebProjects.cloudRuntime().loadAdapter(OracleCloudRuntime.class, null);
        // Names an archive that does not exist in the workspace folder, so the tool cannot read
        // it.
        final File missing = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "missing.war");
        assertEquals(IStatus.ERROR, new WhitelistScanToolRunner(runtime, null, project, missing.getAbsolutePath()).execute(new NullProgressMonitor()).getSeverity());
        final IMarker[] onProject = project.findMarkers(WhitelistBuilder.PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO);
        assertEquals(1, onProject.length);
        assertEquals(IMarker.SEVERITY_ERROR, onProject[0].getAttribute(IMarker.SEVERITY, -1));
        assertTrue(onProject[0].getAttribute(IMarker.MESSAGE, "").contains("Could not read " + missing.getAbsolutePath()));
        // findMissingTag gives null for this marker, so no descriptor quick fix applies to it.
        assertEquals(null, DeploymentDescriptorProblemQuickFixer.findMissingTag(onProject[0]));
    }

    @Test
    void missingWeblogicXmlIsWarnedOnTheProjectOnceUntilAdded() throws Exception {
        // The project has no weblogic.xml; building twice checks that the warning is not added a
        // second time.
        final IProject project = CloudWebProjects.create("wl-missing", true, "WebContent/WEB-INF/web.xml", WEB_XML);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        final IMarker[] markers = project.findMarkers(WhitelistBuilder.PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO);
        assertEquals(1, markers.length);
        assertTrue(markers[0].getAttribute(IMarker.MESSAGE, "").contains("weblogic.xml"));
        assertEquals(IMarker.SEVERITY_WARNING, markers[0].getAttribute(IMarker.SEVERITY, -1));

        // Adding the file and building incrementally removes the warning.
        CloudWebProjects.write(project.getFile("WebContent/WEB-INF/weblogic.xml"), WEBLOGIC_XML);
        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        assertEquals(0, count(project));
    }

    @Test
    void descriptorsOfAProjectStoredOutsideTheWorkspaceFolderAreNotWarnedMissing() throws Exception {
        final IProject project = CloudWebProjects.create("wl-outside", true,
            "WebContent/WEB-INF/web.xml", WEB_XML,
            "WebContent/WEB-INF/weblogic.xml", WEBLOGIC_XML);
        // moved to a folder of its own outside the workspace folder, as a project kept elsewhere is
        final File workspaceFolder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        final IProjectDescription desc = project.getDescription();
        // A new temporary folder beside the workspace folder, with the project stored in its
        // "wl-outside" subfolder.
        desc.setLocation(new Path(Files.createTempDirectory(workspaceFolder.getParentFile().toPath(), "outside").resolve("wl-outside").toString()));
        project.move(desc, true, null);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        // Checks the project's own markers, where a missing-descriptor warning would sit; after
        // the move, the descriptors must still be found.
        assertEquals(List.of(), markers(project));
    }

    /** Exports the web project to a war, as publishing does, and runs the scan tool on it. */
    private static IStatus scan(final IProject project) throws Exception {
        // The archive goes to a "stage" folder beside the workspace folder, named after the
        // project, e.g. stage/wl-scan.war.
        final File war = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getParentFile(), "stage/" + project.getName() + ".war");
        // Built first so the compiled classes are in the exported archive.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        final WebComponentExportDataModelProvider provider = new WebComponentExportDataModelProvider();
        final IDataModel model = DataModelFactory.createDataModel(provider);
        model.setStringProperty(J2EEArtifactExportDataModelProvider.PROJECT_NAME, project.getName());
        model.setStringProperty(J2EEArtifactExportDataModelProvider.ARCHIVE_DESTINATION, war.getAbsolutePath());
        // Overwriting lets a second scan of the same project replace the earlier archive.
        model.setBooleanProperty(J2EEArtifactExportDataModelProvider.OVERWRITE_EXISTING, true);
        // The export must succeed, or the scan would not read a current archive.
        assertTrue(provider.getDefaultOperation().execute(null, null).isOK());
        final OracleCloudRuntime runtime = (OracleCloudRuntime) CloudWebProjects.cloudRuntime().loadAdapter(OracleCloudRuntime.class, null);
        return new WhitelistScanToolRunner(runtime, null, project, war.getAbsolutePath()).execute(new NullProgressMonitor());
    }
}
