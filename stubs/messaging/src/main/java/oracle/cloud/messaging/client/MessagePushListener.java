/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.MessagePushListener: a push
   listener of the messaging service, which moves the messages of its source to its target. */
package oracle.cloud.messaging.client;

public final class MessagePushListener {

    private final String name;

    MessagePushListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
