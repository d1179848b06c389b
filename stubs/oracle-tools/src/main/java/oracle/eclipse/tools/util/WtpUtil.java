/* Stand-in for WtpUtil of the sibling plug-in oracle.eclipse.tools.util: server and runtime names not yet taken in WTP's registry. */
package oracle.eclipse.tools.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public final class WtpUtil {

    private WtpUtil() {
    }

    public static String findUniqueServerName(final String base) {
        final Set<String> taken = new HashSet<String>();
        for (final IServer server : ServerCore.getServers()) {
            taken.add(server.getName());
            taken.add(server.getId());
        }
        return unique(base, taken);
    }

    public static String findUniqueRuntimeName(final String base) {
        final Set<String> taken = new HashSet<String>();
        for (final IRuntime runtime : ServerCore.getRuntimes()) {
            taken.add(runtime.getName());
            taken.add(runtime.getId());
        }
        return unique(base, taken);
    }

    private static String unique(final String base, final Set<String> taken) {
        String name = base;
        for (int i = 2; taken.contains(name); i++) {
            name = base + " (" + i + ")";
        }
        return name;
    }
}
