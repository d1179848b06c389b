/* Stand-in for WTP's org.eclipse.wst.server.core.model.IURLProvider2: also gives the URL to launch. */
package org.eclipse.wst.server.core.model;

import java.net.URL;

public interface IURLProvider2 extends IURLProvider {

    URL getLaunchableURL();
}
