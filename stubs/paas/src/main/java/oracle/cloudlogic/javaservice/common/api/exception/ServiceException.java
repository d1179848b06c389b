/* Stand-in for the Java Cloud Service management SDK's ServiceException: a management request failed. */
package oracle.cloudlogic.javaservice.common.api.exception;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
