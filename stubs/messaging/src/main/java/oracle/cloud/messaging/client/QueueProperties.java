/* Stand-in for the messaging client SDK's queue listing entry (oracle.cloud.messaging.client): a
   queue of the messaging service. */
package oracle.cloud.messaging.client;

public final class QueueProperties {

    private final String name;

    QueueProperties(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
