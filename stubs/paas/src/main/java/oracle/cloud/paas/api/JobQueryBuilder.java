/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.JobQueryBuilder: builds a JobQuery. */
package oracle.cloud.paas.api;

import oracle.cloud.paas.model.JobStatus;

public class JobQueryBuilder {
    private final JobQuery query = new JobQuery();

    private JobQueryBuilder() {
    }

    public static JobQueryBuilder createBuilder() {
        return new JobQueryBuilder();
    }

    public JobQueryBuilder identityDomain(String identityDomain) {
        query.identityDomain = identityDomain;
        return this;
    }

    public JobQueryBuilder service(String service) {
        query.service = service;
        return this;
    }

    public JobQueryBuilder application(String application) {
        query.application = application;
        return this;
    }

    /** May be called more than once: jobs in any of the given states are listed. */
    public JobQueryBuilder status(JobStatus status) {
        query.statuses.add(status);
        return this;
    }

    public JobQueryBuilder limit(int limit) {
        query.limit = limit;
        return this;
    }

    public JobQuery build() {
        return query;
    }
}
