/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.ApplicationManager: applications, data sources, logs and restarts of service instances. */
package oracle.cloud.paas.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import oracle.cloud.paas.client.PaasRestClient;
import oracle.cloud.paas.model.Application;
import oracle.cloud.paas.model.ApplicationType;
import oracle.cloud.paas.model.DataSource;
import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.ServiceInstance;

import org.codehaus.jackson.type.TypeReference;

public class ApplicationManager extends JobManager {
    ApplicationManager(PaasRestClient client) {
        super(client);
    }

    private static String application(String identityDomain, String service, String name) {
        return PaasRestClient.instancePath(identityDomain, service) + "/applications/" + PaasRestClient.encode(name);
    }

    public ServiceInstance describeServiceInstance(String identityDomain, String service) {
        return client.call("GET", PaasRestClient.instancePath(identityDomain, service), null, ServiceInstance.class);
    }

    public List<Application> listApplications(String identityDomain, String service) {
        return client.call("GET", PaasRestClient.instancePath(identityDomain, service) + "/applications", null,
                new TypeReference<List<Application>>() {
                });
    }

    public Application describeApplication(String identityDomain, String service, String name) {
        return client.call("GET", application(identityDomain, service, name), null, Application.class);
    }

    public Job deployApplication(String identityDomain, String service, String name, ApplicationType type,
            InputStream archive) {
        return client.call("POST", application(identityDomain, service, name) + "?type=" + type.name(), archive,
                Job.class);
    }

    public Job redeployApplication(String identityDomain, String service, String name, InputStream archive) {
        return client.call("PUT", application(identityDomain, service, name), archive, Job.class);
    }

    public Job undeployApplication(String identityDomain, String service, String name) {
        return client.call("DELETE", application(identityDomain, service, name), null, Job.class);
    }

    public List<DataSource> listDataSources(String identityDomain, String service) {
        return client.call("GET", PaasRestClient.instancePath(identityDomain, service) + "/datasources", null,
                new TypeReference<List<DataSource>>() {
                });
    }

    public Job restartService(String identityDomain, String service, boolean wait) {
        return client.call("POST", PaasRestClient.instancePath(identityDomain, service) + "/restart", null, Job.class);
    }

    /** The records as XML. */
    public InputStream queryServiceInstanceLogs(String identityDomain, String service,
            ServiceInstanceLogCriteria criteria) {
        return new ByteArrayInputStream(client.send("GET", PaasRestClient.instancePath(identityDomain, service)
                + "/logs" + PaasRestClient.query(criteria.toParameters()), null));
    }
}
