/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.LibraryManager: shared libraries of service instances. */
package oracle.cloud.paas.api;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.paas.client.PaasRestClient;
import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.Library;

import org.codehaus.jackson.type.TypeReference;

public class LibraryManager extends JobManager {
    LibraryManager(PaasRestClient client) {
        super(client);
    }

    private static String libraries(String identityDomain, String service) {
        return PaasRestClient.instancePath(identityDomain, service) + "/libraries";
    }

    private static String library(Library library) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("spec", library.getSpecVersion());
        params.put("impl", library.getImplVersion());
        params.put("type", library.getType() == null ? null : library.getType().name());
        return libraries(library.getIdentityDomain(), library.getServiceName()) + "/"
                + PaasRestClient.encode(library.getName()) + PaasRestClient.query(params);
    }

    public List<Library> listLibraries(String identityDomain, String service) {
        return client.call("GET", libraries(identityDomain, service), null, new TypeReference<List<Library>>() {
        });
    }

    public Job deployLibrary(Library library, InputStream archive) {
        return client.call("POST", library(library), archive, Job.class);
    }

    public Job redeployLibrary(Library library, InputStream archive) {
        return client.call("PUT", library(library), archive, Job.class);
    }

    public Job undeployLibrary(Library library) {
        return client.call("DELETE", library(library), null, Job.class);
    }
}
