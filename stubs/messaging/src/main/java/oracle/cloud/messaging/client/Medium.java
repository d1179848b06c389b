/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.Medium: a named queue or
   topic of a messaging service, as a push target (see PushURI; nothing reads it back). */
package oracle.cloud.messaging.client;

public final class Medium {

    public static Medium getMedium(MediumType type, String name) {
        return new Medium();
    }
}
