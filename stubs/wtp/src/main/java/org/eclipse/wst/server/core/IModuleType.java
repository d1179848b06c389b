/* Stand-in for WTP's org.eclipse.wst.server.core.IModuleType: a module kind (jst.web, jst.ear, ...) and version. */
package org.eclipse.wst.server.core;

public interface IModuleType {

    String getId();

    String getVersion();
}
