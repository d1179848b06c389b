/* Stand-in for LibraryModule of the sibling plug-in oracle.eclipse.tools.weblogic (j2eelib): a shared library archive known locally (this host knows none). */
package oracle.eclipse.tools.weblogic.j2eelib;

public final class LibraryModule {
}
