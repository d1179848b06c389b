/* Stand-in for JST's org.eclipse.jst.server.core.IJavaRuntime: a runtime that runs on a Java VM. */
package org.eclipse.jst.server.core;

import org.eclipse.jdt.launching.IVMInstall;

public interface IJavaRuntime {

    IVMInstall getVMInstall();

    boolean isUsingDefaultJRE();
}
