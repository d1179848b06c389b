/* Stand-in for the library Version of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib): a dotted version of a shared library. */
package oracle.eclipse.tools.weblogic.j2eelib;

public final class Version implements Comparable<Version> {

    private final String text;

    public Version(final String text) {
        this.text = text.trim();
    }

    @Override
    public int compareTo(final Version other) {
        final String[] a = this.text.split("\\.");
        final String[] b = other.text.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            final String x = i < a.length ? a[i] : "0";
            final String y = i < b.length ? b[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (final NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        return this.text.replaceAll("(\\.0)+$", "").hashCode();
    }

    @Override
    public String toString() {
        return this.text;
    }
}
