/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.MessagingServiceNamespace:
   names a messaging service by its REST URL (the service's "REST" end point). */
package oracle.cloud.messaging.client;

public final class MessagingServiceNamespace {

    private final String url;

    public MessagingServiceNamespace(String url) {
        this.url = url;
    }

    String url() {
        return url;
    }
}
