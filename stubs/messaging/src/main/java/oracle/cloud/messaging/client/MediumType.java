/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.MediumType: the kinds of
   destination a messaging service holds. */
package oracle.cloud.messaging.client;

public enum MediumType {
    QUEUE, TOPIC
}
