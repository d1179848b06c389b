/* Stand-in for the messaging client SDK's oracle.cloud.messaging.PushMedium: a push target that is
   a queue or topic of the same messaging service (members the plug-in compiles against, empty: see PushURI). */
package oracle.cloud.messaging;

import oracle.cloud.messaging.client.Medium;

public class PushMedium extends PushURI {

    public static PushMedium getInstance(Medium medium) {
        return new PushMedium();
    }
}
