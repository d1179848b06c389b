/*
 * Stand-in for WebLogicServerVersion of the sibling plug-in oracle.eclipse.tools.weblogic: a
 * three-part WebLogic version, detected from the Implementation-Version in the manifest of an
 * install's server/lib/weblogic.jar.
 */
package oracle.eclipse.tools.weblogic;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class WebLogicServerVersion implements Comparable<WebLogicServerVersion> {

    public static final WebLogicServerVersion VERSION_10_3_6 = new WebLogicServerVersion(10, 3, 6);

    private static final String[] SERVER_FOLDERS = { "wlserver", "wlserver_12.1", "wlserver_10.3", "." };

    private final int[] parts;

    private WebLogicServerVersion(final int... parts) {
        this.parts = parts;
    }

    /** "12.2.1.0.0" or "10.3.6" to a version of its first three parts; null when not a version. */
    public static WebLogicServerVersion convert(final String text) {
        if (text == null) {
            return null;
        }
        final String[] segments = text.trim().split("\\.");
        final int[] parts = new int[3];
        try {
            for (int i = 0; i < 3; i++) {
                parts[i] = i < segments.length ? Integer.parseInt(segments[i]) : 0;
            }
        } catch (final NumberFormatException e) {
            return null;
        }
        return new WebLogicServerVersion(parts);
    }

    /** The version of the WebLogic install at the given home (or its wlserver folder), or null. */
    public static WebLogicServerVersion detect(final File home) {
        if (home == null) {
            return null;
        }
        for (final String folder : SERVER_FOLDERS) {
            final File jar = new File(new File(home, folder), "server/lib/weblogic.jar");
            if (jar.isFile()) {
                try (JarFile jf = new JarFile(jar)) {
                    final Manifest mf = jf.getManifest();
                    if (mf != null) {
                        return convert(mf.getMainAttributes().getValue("Implementation-Version"));
                    }
                } catch (final IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public String createDefaultRuntimeName() {
        return "Oracle WebLogic Server " + toString();
    }

    @Override
    public int compareTo(final WebLogicServerVersion other) {
        for (int i = 0; i < 3; i++) {
            if (this.parts[i] != other.parts[i]) {
                return Integer.compare(this.parts[i], other.parts[i]);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof WebLogicServerVersion && compareTo((WebLogicServerVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        return (this.parts[0] * 100 + this.parts[1]) * 100 + this.parts[2];
    }

    @Override
    public String toString() {
        return this.parts[0] + "." + this.parts[1] + "." + this.parts[2];
    }
}
