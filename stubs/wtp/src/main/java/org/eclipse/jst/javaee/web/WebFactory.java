/* Stand-in for JST's org.eclipse.jst.javaee.web.WebFactory: makes web.xml model objects. */
package org.eclipse.jst.javaee.web;

import org.eclipse.jst.javaee.web.internal.WebFactoryImpl;

public interface WebFactory {

    WebFactory eINSTANCE = new WebFactoryImpl();

    LoginConfig createLoginConfig();
}
