/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.DurableSubscription: a
   durable subscription to a topic, named by its JMS client id and subscription name. */
package oracle.cloud.messaging.client;

public final class DurableSubscription {

    private final String clientId;
    private final String name;

    DurableSubscription(String clientId, String name) {
        this.clientId = clientId;
        this.name = name;
    }

    public String getClientID() {
        return clientId;
    }

    public String getSubscriptionName() {
        return name;
    }
}
