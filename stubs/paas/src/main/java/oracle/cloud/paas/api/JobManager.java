/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.JobManager: reads jobs and their logs. */
package oracle.cloud.paas.api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import oracle.cloud.paas.client.PaasRestClient;
import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.Log;

import org.codehaus.jackson.type.TypeReference;

public abstract class JobManager {
    protected final PaasRestClient client;

    JobManager(PaasRestClient client) {
        this.client = client;
    }

    public Job describeJob(String jobId) {
        return client.call("GET", "/jobs/" + PaasRestClient.encode(jobId), null, Job.class);
    }

    public List<Job> listJobs(JobQuery query) {
        return client.call("GET", "/jobs" + PaasRestClient.query(query.toParameters()), null,
                new TypeReference<List<Job>>() {
                });
    }

    public List<Log> listJobLogs(String jobId) {
        return client.call("GET", "/jobs/" + PaasRestClient.encode(jobId) + "/logs", null,
                new TypeReference<List<Log>>() {
                });
    }

    public void fetchJobLog(String jobId, String logName, OutputStream out) throws IOException {
        client.copy("/jobs/" + PaasRestClient.encode(jobId) + "/logs/" + PaasRestClient.encode(logName), out);
    }

    public void release() {
    }
}
