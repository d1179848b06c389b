/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.exception.ConnectionException: the service could not be reached. */
package oracle.cloud.paas.exception;

public class ConnectionException extends ManagerException {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
