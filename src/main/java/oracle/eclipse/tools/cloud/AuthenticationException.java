/*
 * An unchecked exception for refused credentials that can turn itself into a plug-in error status.
 */
package oracle.eclipse.tools.cloud;

import org.eclipse.core.runtime.IStatus;

/**
 * Thrown when the cloud refuses the user's credentials.
 */
public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException( final String message, final Throwable cause ) {
		super( message, cause );
	}

	public IStatus getStatus() {
		final Throwable cause = getCause();
		// Only an Exception cause is passed on; a cause that is an Error or other Throwable, or no
		// cause, gives a status with a null exception.
		return CloudPlugin.createErrorStatus( getMessage(), cause instanceof Exception ? (Exception) cause : null );
	}

}
