/*
 * Stand-in for WtpProjectUtil of the sibling plug-in oracle.eclipse.tools.common: the kind of a
 * WTP project (by its facets) and the projects its component references, or that reference it.
 */
package oracle.eclipse.tools.common.util.wtp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class WtpProjectUtil {

    public static final String WEB_FACET = "jst.web";
    public static final String EAR_FACET = "jst.ear";

    private WtpProjectUtil() {
    }

    /**
     * Projects in reference order without repeats; both a List and a Set, since callers take the
     * result as either.
     */
    public static final class ProjectList extends ArrayList<IProject> implements Set<IProject> {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean add(final IProject project) {
            return !contains(project) && super.add(project);
        }
    }

    public static boolean hasFacet(final IProject project, final String facetId) {
        if (project == null || !project.isAccessible() || !ProjectFacetsManager.isProjectFacetDefined(facetId)) {
            return false;
        }
        try {
            final IFacetedProject fproj = ProjectFacetsManager.create(project);
            if (fproj == null) {
                return false;
            }
            final IProjectFacet facet = ProjectFacetsManager.getProjectFacet(facetId);
            return fproj.hasProjectFacet(facet);
        } catch (final CoreException e) {
            return false;
        }
    }

    public static boolean isDynamicWebProject(final IProject project) {
        return hasFacet(project, WEB_FACET);
    }

    public static boolean isEarProject(final IProject project) {
        return hasFacet(project, EAR_FACET);
    }

    /** A Node.js project: a package.json at its root, and no Java nature. */
    public static boolean isNodeJsProject(final IProject project) {
        try {
            return project.isAccessible() && project.getFile("package.json").exists() && !project.hasNature(JavaCore.NATURE_ID);
        } catch (final CoreException e) {
            return false;
        }
    }

    /** The workspace projects the project's component references (directly), binary references left out. */
    public static ProjectList findReferencedProjects(final IProject project) {
        final ProjectList result = new ProjectList();
        final IVirtualComponent component = ComponentCore.createComponent(project);
        if (component == null) {
            return result;
        }
        for (final IVirtualReference ref : component.getReferences()) {
            final IVirtualComponent target = ref.getReferencedComponent();
            if (target != null && !target.isBinary() && target.getProject() != null && !target.getProject().equals(project)) {
                result.add(target.getProject());
            }
        }
        return result;
    }

    public static Set<IProject> findReferencingEarProjects(final IProject project) {
        final Set<IProject> result = new LinkedHashSet<IProject>();
        for (final IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (!p.equals(project) && isEarProject(p) && findReferencedProjects(p).contains(project)) {
                result.add(p);
            }
        }
        return result;
    }

    /** The first EAR project that references the project, or null. */
    public static IProject findReferencingEarProject(final IProject project) {
        final Set<IProject> ears = findReferencingEarProjects(project);
        return ears.isEmpty() ? null : ears.iterator().next();
    }
}
