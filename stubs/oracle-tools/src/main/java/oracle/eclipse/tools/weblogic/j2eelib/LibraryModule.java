/* Stand-in for LibraryModule of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib): a shared library archive known locally. */
package oracle.eclipse.tools.weblogic.j2eelib;

import java.io.File;

public final class LibraryModule {

    private final String name;
    private final Version specVersion;
    private final Version implVersion;
    private final File location;

    public LibraryModule(final String name, final Version specVersion, final Version implVersion, final File location) {
        this.name = name;
        this.specVersion = specVersion;
        this.implVersion = implVersion;
        this.location = location;
    }

    public String getName() {
        return this.name;
    }

    public Version getSpecificationVersion() {
        return this.specVersion;
    }

    public Version getImplementationVersion() {
        return this.implVersion;
    }

    public File getLocation() {
        return this.location;
    }
}
