/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.JobQuery: which jobs to list (built by JobQueryBuilder). */
package oracle.cloud.paas.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.paas.model.JobStatus;

public class JobQuery {
    String identityDomain;
    String service;
    String application;
    final List<JobStatus> statuses = new ArrayList<>();
    Integer limit;

    JobQuery() {
    }

    Map<String, Object> toParameters() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("identityDomain", identityDomain);
        params.put("service", service);
        params.put("application", application);
        params.put("status", statuses);
        params.put("limit", limit);
        return params;
    }
}
