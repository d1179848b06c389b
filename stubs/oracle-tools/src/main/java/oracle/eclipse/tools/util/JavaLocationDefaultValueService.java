/*
 * Stand-in for JavaLocationDefaultValueService of the sibling plug-in oracle.eclipse.tools.util: a
 * Sapphire default value service giving the location of the first registered JVM (the default
 * JVM first) that the subclass accepts.
 */
package oracle.eclipse.tools.util;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.sapphire.DefaultValueService;

public class JavaLocationDefaultValueService extends DefaultValueService {

    @Override
    protected String compute() {
        for (final IVMInstall jvm : JdtUtil.getJvms()) {
            if (jvm.getInstallLocation() != null && acceptable(jvm)) {
                return jvm.getInstallLocation().getAbsolutePath();
            }
        }
        return null;
    }

    protected boolean acceptable(final IVMInstall jvm) {
        return true;
    }
}
