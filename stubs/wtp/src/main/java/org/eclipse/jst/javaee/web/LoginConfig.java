/* Stand-in for JST's org.eclipse.jst.javaee.web.LoginConfig: a login-config of a web.xml. */
package org.eclipse.jst.javaee.web;

public interface LoginConfig {
}
