/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.Log: one named log of a job. */
package oracle.cloud.paas.model;

public class Log {
    private String name;

    public Log() {
    }

    public Log(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
