/* Stand-in for JST's org.eclipse.jst.javaee.web.WebApp: the web-app of a web.xml. */
package org.eclipse.jst.javaee.web;

import java.util.List;

public interface WebApp {

    List<LoginConfig> getLoginConfigs();
}
