/* Stand-in for UrlPathEncoder of the sibling plug-in oracle.eclipse.tools.weblogic: percent-encodes the path of a URL. */
package oracle.eclipse.tools.weblogic.server.internal;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class UrlPathEncoder {

    private final URL url;

    public UrlPathEncoder(final URL url) {
        this.url = url;
    }

    public URL asURL() throws MalformedURLException {
        try {
            final URI uri = new URI(this.url.getProtocol(), null, this.url.getHost(), this.url.getPort(),
                this.url.getPath(), this.url.getQuery(), this.url.getRef());
            return uri.toURL();
        } catch (final URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }
}
