/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.ServiceType: kind of a service instance that another one is associated with. */
package oracle.cloud.paas.model;

public enum ServiceType {
    JAVA, DATABASE, STORAGE
}
