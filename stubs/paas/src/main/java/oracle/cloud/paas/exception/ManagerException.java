/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.exception.ManagerException: a request the service refused or could not run. */
package oracle.cloud.paas.exception;

public class ManagerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
