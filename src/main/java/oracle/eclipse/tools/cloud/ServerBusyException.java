/*
 * Checked exception signalling a busy cloud server instance, keeping the underlying cause.
 */
package oracle.eclipse.tools.cloud;

import org.eclipse.core.runtime.IStatus;

public class ServerBusyException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerBusyException( final String message, final Exception cause ) {
		super( message, cause );
	}
	
	
	/**
	 * Wraps the cause in a plugin error status with a fixed busy message.
	 */
	public IStatus getStatus() {
		final Exception cause = (Exception)getCause();
		return CloudPlugin.createErrorStatus( "Cloud server instance is busy", cause );
	}

}
