/* Stand-in for JavaProjectUtil of the sibling plug-in oracle.eclipse.tools.util: whether a project is a Java project. */
package oracle.eclipse.tools.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

public final class JavaProjectUtil {

    private JavaProjectUtil() {
    }

    public static boolean isJavaProject(final IProject project) {
        try {
            return project != null && project.isAccessible() && project.hasNature(JavaCore.NATURE_ID);
        } catch (final CoreException e) {
            return false;
        }
    }
}
