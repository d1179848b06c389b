/* Stand-in for the Java Cloud Service management SDK's ServiceNotAvailableException: the asked service is not offered. */
package oracle.cloudlogic.javaservice.common.api.exception;

public class ServiceNotAvailableException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public ServiceNotAvailableException(String message) {
        super(message);
    }
}
