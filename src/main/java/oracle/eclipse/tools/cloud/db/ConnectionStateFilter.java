/*
 * Single-method contract for objects that can report whether they are currently connected.
 */
package oracle.eclipse.tools.cloud.db;

public interface ConnectionStateFilter {
    public boolean isConnected();
}
