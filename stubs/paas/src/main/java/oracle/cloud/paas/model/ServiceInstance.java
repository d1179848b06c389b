/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.ServiceInstance: description of a service instance. */
package oracle.cloud.paas.model;

import java.util.ArrayList;
import java.util.List;

public class ServiceInstance {
    private List<Property> properties = new ArrayList<>();
    private List<Association> associations = new ArrayList<>();

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public List<Association> getAssociations() {
        return associations;
    }

    public void setAssociations(List<Association> associations) {
        this.associations = associations;
    }
}
