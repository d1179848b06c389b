/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.JobStatus: state of a job of the service; the names match the plug-in's log Status enum. */
package oracle.cloud.paas.model;

public enum JobStatus {
    NEW, SUBMITTED, RUNNING, RETRY_WAIT, PAUSED, COMPLETE, FAILED, CANCELLED
}
