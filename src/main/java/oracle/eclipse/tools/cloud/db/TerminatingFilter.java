package oracle.eclipse.tools.cloud.db;

/**
 * A filter that can be marked as terminating.
 */
public interface TerminatingFilter 
{

	/**
	 * Indicates whether this filter is terminating.
	 */
	public boolean isTerminating();

	/**
	 * Sets whether this filter is terminating.
	 */
	public void setTerminating(boolean b);
}
