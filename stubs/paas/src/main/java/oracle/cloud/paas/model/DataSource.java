/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.DataSource: a data source of a service instance. */
package oracle.cloud.paas.model;

public class DataSource {
    private String name;

    public DataSource() {
    }

    public DataSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
