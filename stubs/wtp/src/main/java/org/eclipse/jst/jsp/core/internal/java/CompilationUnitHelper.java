/* Stand-in for JST's org.eclipse.jst.jsp.core.internal.java.CompilationUnitHelper: the working copy owner of the
   Java translations of JSPs. */
package org.eclipse.jst.jsp.core.internal.java;

import org.eclipse.jdt.core.WorkingCopyOwner;

public final class CompilationUnitHelper {

    private static final CompilationUnitHelper INSTANCE = new CompilationUnitHelper();

    private final WorkingCopyOwner owner = new WorkingCopyOwner() {

        @Override
        public String toString() {
            return "JSP translation working copy owner";
        }
    };

    private CompilationUnitHelper() {
    }

    public static CompilationUnitHelper getInstance() {
        return INSTANCE;
    }

    public WorkingCopyOwner getWorkingCopyOwner() {
        return this.owner;
    }
}
