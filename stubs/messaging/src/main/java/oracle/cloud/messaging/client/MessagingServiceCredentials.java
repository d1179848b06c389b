/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.MessagingServiceCredentials:
   the user name and password sent (HTTP Basic) with each request to the messaging service. */
package oracle.cloud.messaging.client;

import oracle.cloud.messaging.common.Credentials;

public class MessagingServiceCredentials implements Credentials {

    private final String user;
    private final String password;

    public MessagingServiceCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
