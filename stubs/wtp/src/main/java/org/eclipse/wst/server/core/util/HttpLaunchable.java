/* Stand-in for WTP's org.eclipse.wst.server.core.util.HttpLaunchable: a URL to open, given directly or by a URL provider. */
package org.eclipse.wst.server.core.util;

import java.net.URL;

import org.eclipse.wst.server.core.model.IURLProvider2;

public class HttpLaunchable {

    private final URL url;
    private final IURLProvider2 provider;

    public HttpLaunchable( final URL url ) {
        this.url = url;
        this.provider = null;
    }

    public HttpLaunchable( final IURLProvider2 provider ) {
        this.url = null;
        this.provider = provider;
    }

    public URL getURL() {
        return this.provider != null ? this.provider.getLaunchableURL() : this.url;
    }

    @Override
    public String toString() {
        return "HttpLaunchable[" + getURL() + "]";
    }
}
