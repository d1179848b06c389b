/* Stand-in for the WebLogic install of a runtime in the sibling plug-in oracle.eclipse.tools.weblogic: its home folder and detected version. */
package oracle.eclipse.tools.weblogic;

import java.io.File;

public final class WebLogicServerInstall {

    private final File location;

    public WebLogicServerInstall(final File location) {
        this.location = location;
    }

    /** The detected version, or null when the location holds no WebLogic install. */
    public WebLogicServerVersion getVersion() {
        return WebLogicServerVersion.detect(this.location);
    }
}
