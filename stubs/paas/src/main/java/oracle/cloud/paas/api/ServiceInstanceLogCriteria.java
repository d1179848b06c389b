/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.ServiceInstanceLogCriteria: filter of a service instance's log records. */
package oracle.cloud.paas.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceInstanceLogCriteria {
    private Integer limit;
    private final List<String> severities = new ArrayList<>();
    private final List<String> applications = new ArrayList<>();
    private final List<String> contains = new ArrayList<>();
    private Date after;
    private Date before;

    ServiceInstanceLogCriteria() {
    }

    public void clear() {
        limit = null;
        severities.clear();
        applications.clear();
        contains.clear();
        after = null;
        before = null;
    }

    public ServiceInstanceLogCriteria limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ServiceInstanceLogCriteria severity(String severity) {
        severities.add(severity);
        return this;
    }

    public ServiceInstanceLogCriteria application(String application) {
        applications.add(application);
        return this;
    }

    public ServiceInstanceLogCriteria contains(String text) {
        contains.add(text);
        return this;
    }

    public ServiceInstanceLogCriteria after(Date date) {
        after = date;
        return this;
    }

    public ServiceInstanceLogCriteria before(Date date) {
        before = date;
        return this;
    }

    /** Asks for the records as XML (the only form this stand-in answers). */
    public ServiceInstanceLogCriteria returnXML() {
        return this;
    }

    Map<String, Object> toParameters() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("limit", limit);
        params.put("severity", severities);
        params.put("application", applications);
        params.put("contains", contains);
        params.put("after", after == null ? null : after.getTime());
        params.put("before", before == null ? null : before.getTime());
        return params;
    }
}
