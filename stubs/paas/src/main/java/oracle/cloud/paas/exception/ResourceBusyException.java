/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.exception.ResourceBusyException: another job is running on the service instance. */
package oracle.cloud.paas.exception;

import oracle.cloud.paas.model.Job;

public class ResourceBusyException extends ManagerException {
    private static final long serialVersionUID = 1L;

    private final Job activeJob;

    public ResourceBusyException(String message, Job activeJob) {
        super(message);
        this.activeJob = activeJob;
    }

    /** The job that keeps the instance busy; null when the instance is disabled. */
    public Job getActiveJob() {
        return activeJob;
    }
}
