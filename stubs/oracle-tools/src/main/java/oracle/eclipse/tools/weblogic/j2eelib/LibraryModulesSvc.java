/*
 * Stand-in for LibraryModulesSvc of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib):
 * the registry of locally known shared libraries (this host knows none), and the shared-library references of a project
 * (its classpath containers oracle.eclipse.tools.weblogic.lib.shared/<name>[/<spec>[/<impl>]]).
 */
package oracle.eclipse.tools.weblogic.j2eelib;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class LibraryModulesSvc {

    public static final String SHARED_LIBRARY_CONTAINER = "oracle.eclipse.tools.weblogic.lib.shared";

    private static final Registry REGISTRY = new Registry();

    private LibraryModulesSvc() {
    }

    public static Registry getRegistry() {
        return REGISTRY;
    }

    public static List<LibraryModuleRef> getClasspathReferences(final IProject project) throws CoreException {
        final List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
        if (!project.hasNature(JavaCore.NATURE_ID)) {
            return refs;
        }
        final IJavaProject jproj = JavaCore.create(project);
        for (final IClasspathEntry cpe : jproj.getRawClasspath()) {
            final IPath path = cpe.getPath();
            if (cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER && path.segmentCount() > 1
                && SHARED_LIBRARY_CONTAINER.equals(path.segment(0))) {
                final Version spec = path.segmentCount() > 2 ? new Version(path.segment(2)) : null;
                final Version impl = path.segmentCount() > 3 ? new Version(path.segment(3)) : null;
                refs.add(new LibraryModuleRef(path.segment(1), spec, impl, false));
            }
        }
        return refs;
    }

    public static final class Registry {

        /** This host knows no local shared libraries, so no reference resolves. */
        public LibraryModule resolve(final LibraryModuleRef ref) {
            return null;
        }
    }
}
