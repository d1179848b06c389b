/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.MessagingServiceFactory:
   hands out clients of a messaging service for a namespace (its REST URL) and credentials. */
package oracle.cloud.messaging.client;

import oracle.cloud.messaging.common.Credentials;

public final class MessagingServiceFactory {

    private static final MessagingServiceFactory INSTANCE = new MessagingServiceFactory();

    private MessagingServiceFactory() {
    }

    public static MessagingServiceFactory getInstance() {
        return INSTANCE;
    }

    public MessagingService getMessagingService(MessagingServiceNamespace namespace, Credentials credentials) {
        return new MessagingService(namespace.url(), credentials.getUser(), credentials.getPassword());
    }
}
