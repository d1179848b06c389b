/* Stand-in for JST's web.xml model: the factory and the login-config object. */
package org.eclipse.jst.javaee.web.internal;

import org.eclipse.jst.javaee.web.LoginConfig;
import org.eclipse.jst.javaee.web.WebFactory;
import org.w3c.dom.Element;

public final class WebFactoryImpl implements WebFactory {

    public LoginConfig createLoginConfig() {
        return new LoginConfigImpl( null );
    }

    /** A login-config; element is its DOM element once it is in a web.xml. */
    public static final class LoginConfigImpl implements LoginConfig {

        public Element element;

        public LoginConfigImpl( final Element element ) {
            this.element = element;
        }
    }
}
