/*
 * Job states; valueOf is case-sensitive, so RUNNING differs from Running.
 */
package oracle.eclipse.tools.cloud.server.internal;

public enum NuviaqJobStatus {
  Submitted,Failed,Complete,RUNNING
}
