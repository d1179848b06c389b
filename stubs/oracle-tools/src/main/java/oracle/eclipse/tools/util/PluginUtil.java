/* Stand-in for PluginUtil of the sibling plug-in oracle.eclipse.tools.util: the file-system location of an installed bundle. */
package oracle.eclipse.tools.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class PluginUtil {

    private PluginUtil() {
    }

    /** The bundle's root folder on disk, or null when the bundle is not installed. */
    public static IPath getPluginLocation(final String bundleId) {
        final Bundle bundle = Platform.getBundle(bundleId);
        if (bundle == null) {
            return null;
        }
        try {
            final URL url = FileLocator.toFileURL(FileLocator.find(bundle, new Path("/"), null));
            return new Path(new File(url.getPath()).getAbsolutePath());
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }
}
