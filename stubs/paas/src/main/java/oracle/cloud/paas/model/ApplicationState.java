/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.ApplicationState: state of a deployed application or library. */
package oracle.cloud.paas.model;

public enum ApplicationState {
    NEW, ACTIVE, FAILED
}
