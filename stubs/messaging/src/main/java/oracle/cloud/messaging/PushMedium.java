/* Stand-in for the messaging client SDK's oracle.cloud.messaging.PushMedium: a push target that is
   a queue or topic of the same messaging service, named by its urn:oracle:cloud:messaging URI. */
package oracle.cloud.messaging;

import oracle.cloud.messaging.client.Medium;
import oracle.cloud.messaging.client.MediumType;

public class PushMedium extends PushURI {

    private final Medium medium;

    private PushMedium(Medium medium) {
        this.medium = medium;
    }

    public static PushMedium getInstance(Medium medium) {
        return new PushMedium(medium);
    }

    @Override
    public String getURI() {
        String kind = medium.getType() == MediumType.QUEUE ? "queues" : "topics";
        return "urn:oracle:cloud:messaging:" + kind + ":" + medium.getName();
    }
}
