/*
 * Contract for objects that carry an activation flag callers can read and set.
 */
package oracle.eclipse.tools.cloud;

public interface ActivationStateFilter {
	boolean isActivated();
	void setActivated(boolean val);
}
