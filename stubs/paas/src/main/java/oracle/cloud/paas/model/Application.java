/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.Application: an application deployed on a service instance. */
package oracle.cloud.paas.model;

import java.util.ArrayList;
import java.util.List;

public class Application {
    private String applicationName;
    private ApplicationType type;
    private ApplicationState state;
    private List<String> applicationUrls = new ArrayList<>();
    private List<Property> properties = new ArrayList<>();

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public ApplicationType getType() {
        return type;
    }

    public void setType(ApplicationType type) {
        this.type = type;
    }

    public ApplicationState getState() {
        return state;
    }

    public void setState(ApplicationState state) {
        this.state = state;
    }

    public List<String> getApplicationUrls() {
        return applicationUrls;
    }

    public void setApplicationUrls(List<String> applicationUrls) {
        this.applicationUrls = applicationUrls;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
