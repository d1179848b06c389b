/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.exception.AuthenticationException: the service refused the credentials. */
package oracle.cloud.paas.exception;

public class AuthenticationException extends ManagerException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
