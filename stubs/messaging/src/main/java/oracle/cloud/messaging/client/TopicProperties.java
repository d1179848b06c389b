/* Stand-in for the messaging client SDK's topic listing entry (oracle.cloud.messaging.client): a
   topic of the messaging service. */
package oracle.cloud.messaging.client;

public final class TopicProperties {

    private final String name;

    TopicProperties(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
