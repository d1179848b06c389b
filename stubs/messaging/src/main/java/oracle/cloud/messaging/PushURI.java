/* Stand-in for the messaging client SDK's oracle.cloud.messaging.PushURI: where a push listener
   delivers the messages it takes from its source (a queue or topic of the service, or a URL). The
   plug-in's only use of the push targets (building one, in a method nothing calls) needs the types alone. */
package oracle.cloud.messaging;

public abstract class PushURI {
}
