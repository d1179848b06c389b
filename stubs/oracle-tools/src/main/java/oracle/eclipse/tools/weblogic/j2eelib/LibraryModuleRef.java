/* Stand-in for LibraryModuleRef of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib): a reference to a shared library by name and versions. */
package oracle.eclipse.tools.weblogic.j2eelib;

public final class LibraryModuleRef {

    private final String name;

    public LibraryModuleRef(final String name, final Version specVersion, final Version implVersion, final boolean exactMatch) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
