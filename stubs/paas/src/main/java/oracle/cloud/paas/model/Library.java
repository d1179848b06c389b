/*
 * Stand-in for the Java Cloud Service SDK's oracle.cloud.paas.model.Library: a shared library of a
 * service instance, named by name, specification and implementation version. The identity domain and
 * service name tell the LibraryManager where the library lives.
 */
package oracle.cloud.paas.model;

public class Library {
    private String identityDomain;
    private String serviceName;
    private String name;
    private String specVersion;
    private String implVersion;
    private ApplicationType type;
    private LibraryDeployType deployType;
    private ApplicationState state;

    public Library() {
    }

    public Library(String identityDomain, String serviceName, String name, String specVersion, String implVersion) {
        this.identityDomain = identityDomain;
        this.serviceName = serviceName;
        this.name = name;
        this.specVersion = specVersion;
        this.implVersion = implVersion;
    }

    /** name#spec@impl, as libraries are named in weblogic deployment descriptors. */
    public String getVersionedName() {
        StringBuilder buf = new StringBuilder(name);
        if (specVersion != null) {
            buf.append('#').append(specVersion);
        }
        if (implVersion != null) {
            buf.append('@').append(implVersion);
        }
        return buf.toString();
    }

    public String getIdentityDomain() {
        return identityDomain;
    }

    public void setIdentityDomain(String identityDomain) {
        this.identityDomain = identityDomain;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }

    public String getImplVersion() {
        return implVersion;
    }

    public void setImplVersion(String implVersion) {
        this.implVersion = implVersion;
    }

    public ApplicationType getType() {
        return type;
    }

    public void setType(ApplicationType type) {
        this.type = type;
    }

    public LibraryDeployType getDeployType() {
        return deployType;
    }

    public void setDeployType(LibraryDeployType deployType) {
        this.deployType = deployType;
    }

    public ApplicationState getState() {
        return state;
    }

    public void setState(ApplicationState state) {
        this.state = state;
    }
}
