/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.Association: a link from a service instance to another one. */
package oracle.cloud.paas.model;

public class Association {
    private ServiceType targetServiceType;
    private String targetInstanceName;

    public ServiceType getTargetServiceType() {
        return targetServiceType;
    }

    public void setTargetServiceType(ServiceType targetServiceType) {
        this.targetServiceType = targetServiceType;
    }

    public String getTargetInstanceName() {
        return targetInstanceName;
    }

    public void setTargetInstanceName(String targetInstanceName) {
        this.targetInstanceName = targetInstanceName;
    }
}
