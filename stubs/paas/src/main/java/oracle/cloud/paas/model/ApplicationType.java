/* Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.ApplicationType: kind of a deployed archive (applications and libraries). */
package oracle.cloud.paas.model;

public enum ApplicationType {
    WAR, EAR, JAR
}
