/* Stand-in for ObjectUtil of the sibling plug-in oracle.eclipse.tools.common: null-safe equality. */
package oracle.eclipse.tools.common.util;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
