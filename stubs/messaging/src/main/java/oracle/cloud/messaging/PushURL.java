/* Stand-in for the messaging client SDK's oracle.cloud.messaging.PushURL: a push target that is an
   HTTP endpoint, with the method, Basic credentials and extra headers used to call it (members the
   plug-in compiles against, empty: see PushURI). */
package oracle.cloud.messaging;

import java.net.URL;

public class PushURL extends PushURI {

    public PushURL(URL url) {
    }

    public void setMethod(String method) {
    }

    public void setAuthentication(String user, String password) {
    }

    public void addHeader(String name, String value) {
    }
}
