/*
 * Lifecycle operations that can be named for a database service instance.
 */
package oracle.eclipse.tools.cloud.db;

public enum DBaasInstanceOperations {
    Start,
    Stop,
    Restart
}
