package oracle.eclipse.tools.cloud;

/**
 * Told when a build launched in the background has ended.
 */
public interface BuilderListener {

	void done( int exitCode );

}
