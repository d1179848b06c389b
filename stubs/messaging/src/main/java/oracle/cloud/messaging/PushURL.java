/* Stand-in for the messaging client SDK's oracle.cloud.messaging.PushURL: a push target that is an
   HTTP endpoint, with the method, Basic credentials and extra headers used to call it. */
package oracle.cloud.messaging;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushURL extends PushURI {

    private final URL url;
    private String method = "POST";
    private String user;
    private String password;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public PushURL(URL url) {
        this.url = url;
    }

    @Override
    public String getURI() {
        return url.toString();
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setAuthentication(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
