/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.api.ServiceInstanceLogCriteriaFactory. */
package oracle.cloud.paas.api;

public final class ServiceInstanceLogCriteriaFactory {
    private ServiceInstanceLogCriteriaFactory() {
    }

    public static ServiceInstanceLogCriteria createCriteria() {
        return new ServiceInstanceLogCriteria();
    }
}
