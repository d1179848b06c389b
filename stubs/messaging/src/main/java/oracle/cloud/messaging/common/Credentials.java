/* Stand-in for the messaging client SDK's oracle.cloud.messaging.common.Credentials: what a client
   authenticates to the messaging service with. */
package oracle.cloud.messaging.common;

public interface Credentials {

    String getUser();

    String getPassword();
}
