/* Stand-in for BrowserLauncher of the sibling plug-in oracle.eclipse.tools.weblogic: opens a URL with the desktop's handler. */
package oracle.eclipse.tools.weblogic.server.internal.util;

import java.io.IOException;

public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void displayURL(final String url) throws IOException {
        final String os = System.getProperty("os.name").toLowerCase();
        final String[] cmd;
        if (os.contains("win")) {
            cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        } else if (os.contains("mac")) {
            cmd = new String[] { "open", url };
        } else {
            cmd = new String[] { "xdg-open", url };
        }
        new ProcessBuilder(cmd).inheritIO().start();
    }
}
