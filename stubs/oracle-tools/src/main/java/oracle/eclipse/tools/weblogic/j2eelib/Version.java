/* Stand-in for the library Version of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib): a dotted version of a shared library. */
package oracle.eclipse.tools.weblogic.j2eelib;

public final class Version {

    private final String text;

    public Version(final String text) {
        this.text = text.trim();
    }

    @Override
    public String toString() {
        return this.text;
    }
}
