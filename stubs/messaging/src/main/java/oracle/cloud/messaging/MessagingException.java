/* Stand-in for the messaging client SDK's oracle.cloud.messaging.MessagingException: the checked
   exception its calls throw when the messaging service refuses a request or cannot be reached. */
package oracle.cloud.messaging;

public class MessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
