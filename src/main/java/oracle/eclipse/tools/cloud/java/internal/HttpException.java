package oracle.eclipse.tools.cloud.java.internal;

/**
 * A failed HTTP exchange; the message carries the HTTP status line, e.g. "HTTP/1.1 401 Unauthorized".
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException( final String message ) {
		super( message );
	}

	public HttpException( final Throwable cause ) {
		super( cause );
	}

}
