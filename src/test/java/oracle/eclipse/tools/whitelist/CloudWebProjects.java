/*
 * Helpers for the whitelist tests: they create Java web projects with the Java 1.8 and web 3.0
 * facets, optionally targeting one shared Oracle Cloud runtime made on first use, write and read
 * workspace files, and collect whitelist problem markers as sorted text or as a count. Every
 * project passed to create is recorded so that deleteAll can remove them after a test class. The
 * descriptor constants come in pairs: one lacking elements the checks demand, and one complete.
 */
package oracle.eclipse.tools.whitelist;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.cloud.IOracleCloudTargetConfig;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

/** Makes cloud-targeted dynamic web projects in the test workspace, as the IDE's project wizard would. */
public final class CloudWebProjects {

    /**
     * Used both as the runtime's id and its name; tests also use it to look the runtime up when
     * they remove the targeting.
     */
    static final String RUNTIME_ID = "whitelist-tests-cloud";

    /**
     * Static and shared by every caller; holds each project handed to create until deleteAll
     * clears it.
     */
    private static final List<IProject> MADE = new ArrayList<>();

    private CloudWebProjects() {
    }

    /**
     * Deletes the projects made, so that a later run on the same host folder does not start with
     * projects whose builders run while the host is still starting.
     */
    static void deleteAll() throws CoreException {
        for (IProject p : MADE) {
            // Deletes the project's content on disk too, and forces past resources that are out of
            // sync.
            p.delete(true, true, null);
        }
        // Cleared so a second call does not try to delete the same projects again.
        MADE.clear();
    }

    /** The Oracle Cloud runtime the projects target, made once. */
    static synchronized IRuntime cloudRuntime() throws CoreException {
        // Find-then-create under the class lock yields one runtime for every caller; only the
        // first call configures and saves it.
        IRuntime runtime = ServerCore.findRuntime(RUNTIME_ID);
        if (runtime == null) {
            final IRuntimeWorkingCopy wc = ServerCore.findRuntimeType("oracle.cloud").createRuntime(RUNTIME_ID, null);
            wc.setName(RUNTIME_ID);
            // The cloud settings are reached through the working copy's adapter before saving, so
            // they are stored together with the runtime.
            final IOracleCloudTargetConfig config = ((OracleCloudRuntime) wc.loadAdapter(OracleCloudRuntime.class, null)).getConfig();
            config.setProfileId("whitelist-profile");
            config.setService("whitelist-service");
            // The Java location is the JVM the tests themselves run on.
            config.setJavaLocation(System.getProperty("java.home"));
            // Turns on the whitelist scan before publish, which the scan test relies on.
            config.setPerformWhitelistScanPriorToPublish(true);
            runtime = wc.save(true, null);
        }
        return runtime;
    }

    /**
     * A Java web project (src, WebContent) with the given files (path, content pairs), in one workspace
     * operation; when cloud, its facets target the cloud runtime, which installs the whitelist builder: in that
     * operation when asNew, so that the plug-in gives it the new cloud project's descriptor fixes, else after it.
     */
    static IProject create(final String name, final boolean cloud, final String... files) throws CoreException {
        // Without asNew the cloud targeting is added after the workspace operation has ended.
        return create(name, cloud, false, files);
    }

    static IProject create(final String name, final boolean cloud, final boolean asNew, final String... files) throws CoreException {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // Recorded before the operation runs, so deleteAll removes it even if creation fails
        // part-way.
        MADE.add(project);
        // The workspace operation batches every change below into one workspace change, so
        // listeners and builders see the finished project rather than each step.
        ResourcesPlugin.getWorkspace().run(monitor -> {
            project.delete(true, true, null); // left by an earlier run on the same host folder
            project.create(null);
            project.open(null);
            final IProjectDescription desc = project.getDescription();
            // Replaces any natures with the Java nature alone.
            desc.setNatureIds(new String[] { JavaCore.NATURE_ID });
            project.setDescription(desc, null);
            project.getFolder("src").create(true, true, null);
            final IJavaProject jproj = JavaCore.create(project);
            // Sources come from src, output goes to bin, and the default JRE is the only library.
            jproj.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
                JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
            // Files come as path, content pairs, e.g. ("WebContent/WEB-INF/web.xml", WEB_XML)
            // writes one file; they are written before the facets are installed, and an odd count
            // overruns the array.
            for (int i = 0; i < files.length; i += 2) {
                write(project.getFile(files[i]), files[i + 1]);
            }
            final IFacetedProject fproj = ProjectFacetsManager.create(project);
            fproj.installProjectFacet(ProjectFacetsManager.getProjectFacet("jst.java").getVersion("1.8"), null, null);
            fproj.installProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web").getVersion("3.0"), null, null);
            // Targeting inside the same operation is what makes the project arrive as a new cloud
            // project.
            if (cloud && asNew) {
                fproj.addTargetedRuntime(RuntimeManager.getRuntime(cloudRuntime().getId()), null);
            }
        }, null);
        if (cloud && !asNew) {
            // Targeted in a separate, later step, so the project already existed without the cloud
            // runtime when it is added.
            ProjectFacetsManager.create(project).addTargetedRuntime(RuntimeManager.getRuntime(cloudRuntime().getId()), null);
        }
        return project;
    }

    /**
     * Writes UTF-8 text; an existing file is overwritten with FORCE, and a new file first gets its
     * missing parent folders.
     */
    public static void write(final IFile file, final String content) throws CoreException {
        final ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(in, IResource.FORCE, null);
        } else {
            mkdirs(file.getParent());
            file.create(in, true, null);
        }
    }

    private static void mkdirs(final IContainer c) throws CoreException {
        // Recurses upward until it meets an existing folder or a non-folder such as the project,
        // then creates on the way back, outermost first: for WebContent/WEB-INF/web.xml,
        // WebContent is made before WEB-INF.
        if (c instanceof IFolder && !c.exists()) {
            mkdirs(c.getParent());
            ((IFolder) c).create(true, true, null);
        }
    }

    static String read(final IFile file) throws Exception {
        // Forced read, so content is returned even when the workspace is out of sync with the
        // disk; the stream is closed by the try.
        try (var in = file.getContents(true)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** "line: message" of each whitelist marker on the resource itself, sorted. */
    static List<String> markers(final IResource resource) throws CoreException {
        final List<String> list = new ArrayList<>();
        // Only markers of exactly the whitelist type on this resource, not on its children; a
        // missing line reads as -1 and a missing message as empty.
        for (IMarker m : resource.findMarkers(WhitelistBuilder.PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO)) {
            list.add(m.getAttribute(IMarker.LINE_NUMBER, -1) + ": " + m.getAttribute(IMarker.MESSAGE, ""));
        }
        // Sorted as text, so "10: ..." would precede "4: ..."; the tests' markers are on
        // single-digit lines, which keeps text order equal to line order.
        Collections.sort(list);
        return list;
    }

    static int count(final IResource resource) throws CoreException {
        // Unlike markers, counts the whole subtree, project-level markers included.
        return resource.findMarkers(WhitelistBuilder.PROBLEM_MARKER_ID, false, IResource.DEPTH_INFINITE).length;
    }

    static final String WEB_XML_WITHOUT_LOGIN = "<?xml version=\"1.0\"?>\n"
        + "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">\n"
        + "  <display-name>app</display-name>\n"
        + "</web-app>\n";

    /**
     * Empty session and jsp descriptors: the cookie-path and verbose elements that the quick fixes
     * add are missing.
     */
    static final String WEBLOGIC_XML_MISSING = "<?xml version=\"1.0\"?>\n"
        + "<weblogic-web-app xmlns=\"http://xmlns.oracle.com/weblogic/weblogic-web-app\">\n"
        + "  <session-descriptor>\n"
        + "  </session-descriptor>\n"
        + "  <jsp-descriptor>\n"
        + "  </jsp-descriptor>\n"
        + "</weblogic-web-app>\n";

    /**
     * Has a login-config, so it draws no missing-element marker.
     */
    static final String WEB_XML = "<?xml version=\"1.0\"?>\n"
        + "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">\n"
        + "  <login-config><auth-method>BASIC</auth-method></login-config>\n"
        + "</web-app>\n";

    /**
     * Carries both cookie-path and verbose, so it draws no missing-element marker.
     */
    static final String WEBLOGIC_XML = "<?xml version=\"1.0\"?>\n"
        + "<weblogic-web-app xmlns=\"http://xmlns.oracle.com/weblogic/weblogic-web-app\">\n"
        + "  <session-descriptor><cookie-path>/app</cookie-path></session-descriptor>\n"
        + "  <jsp-descriptor><verbose>false</verbose></jsp-descriptor>\n"
        + "</weblogic-web-app>\n";
}
