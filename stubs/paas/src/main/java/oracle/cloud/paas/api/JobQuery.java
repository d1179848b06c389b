/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.JobQuery: which jobs to list (built by JobQueryBuilder). */
package oracle.cloud.paas.api;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.paas.model.JobStatus;

public class JobQuery {
    String identityDomain;
    String service;
    String application;
    final List<JobStatus> statuses = new ArrayList<>();
    Integer limit;

    JobQuery() {
    }

    public String getIdentityDomain() {
        return identityDomain;
    }

    public String getService() {
        return service;
    }

    public String getApplication() {
        return application;
    }

    public List<JobStatus> getStatuses() {
        return statuses;
    }

    public Integer getLimit() {
        return limit;
    }
}
