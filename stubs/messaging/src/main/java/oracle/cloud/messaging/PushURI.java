/* Stand-in for the messaging client SDK's oracle.cloud.messaging.PushURI: where a push listener
   delivers the messages it takes from its source (a queue or topic of the service, or a URL). */
package oracle.cloud.messaging;

public abstract class PushURI {

    /** The URI as the service's listener document names it. */
    public abstract String getURI();
}
