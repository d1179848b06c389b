/* Stand-in for WTP's org.eclipse.wst.server.core.util.HttpLaunchable: a URL to open, given by a URL provider. */
package org.eclipse.wst.server.core.util;

import java.net.URL;

import org.eclipse.wst.server.core.model.IURLProvider2;

public class HttpLaunchable {

    private final IURLProvider2 provider;

    public HttpLaunchable( final IURLProvider2 provider ) {
        this.provider = provider;
    }

    public URL getURL() {
        return this.provider.getLaunchableURL();
    }

    @Override
    public String toString() {
        return "HttpLaunchable[" + getURL() + "]";
    }
}
