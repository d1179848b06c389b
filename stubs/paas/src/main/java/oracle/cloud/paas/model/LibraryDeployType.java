/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.LibraryDeployType: whether a shared library is provided by the service (read-only) or deployed by the user. */
package oracle.cloud.paas.model;

public enum LibraryDeployType {
    READONLY, CUSTOM
}
