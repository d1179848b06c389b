/* Stand-in for LibraryModuleRef of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib): a reference to a shared library by name and versions. */
package oracle.eclipse.tools.weblogic.j2eelib;

public final class LibraryModuleRef {

    private final String name;
    private final Version specVersion;
    private final Version implVersion;
    private final boolean exactMatch;

    public LibraryModuleRef(final String name, final Version specVersion, final Version implVersion, final boolean exactMatch) {
        this.name = name;
        this.specVersion = specVersion;
        this.implVersion = implVersion;
        this.exactMatch = exactMatch;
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

    public boolean isExactMatch() {
        return this.exactMatch;
    }

    /** A library matches by name; a version the reference names must be met (exactly, or at least). */
    public boolean matches(final LibraryModule module) {
        return this.name.equals(module.getName())
            && versionMatches(this.specVersion, module.getSpecificationVersion())
            && versionMatches(this.implVersion, module.getImplementationVersion());
    }

    private boolean versionMatches(final Version wanted, final Version actual) {
        if (wanted == null) {
            return true;
        }
        if (actual == null) {
            return false;
        }
        return this.exactMatch ? wanted.equals(actual) : actual.compareTo(wanted) >= 0;
    }

    @Override
    public String toString() {
        return this.name + (this.specVersion != null ? "/" + this.specVersion : "") + (this.implVersion != null ? "/" + this.implVersion : "");
    }
}
