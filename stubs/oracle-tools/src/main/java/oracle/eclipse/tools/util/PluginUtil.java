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

    /** The bundle's root folder (or jar) on disk, or null when the bundle is not installed. */
    public static IPath getPluginLocation(final String bundleId) {
        final Bundle bundle = Platform.getBundle(bundleId);
        if (bundle == null) {
            return null;
        }
        try {
            final URL root = FileLocator.find(bundle, new Path("/"), null);
            if (root != null) {
                return new Path(new File(FileLocator.toFileURL(root).getPath()).getAbsolutePath());
            }
            // A bundle packaged as a jar (as under Atomos) has no entry for its root: its jar, or folder, is the location.
            final String manifest = FileLocator.resolve(bundle.getEntry("META-INF/MANIFEST.MF")).toString();
            final String where = manifest.startsWith("jar:") ? manifest.substring(4, manifest.lastIndexOf("!/"))
                    : manifest.substring(0, manifest.length() - "META-INF/MANIFEST.MF".length());
            return new Path(new File(java.net.URI.create(where)).getAbsolutePath());
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }
}
