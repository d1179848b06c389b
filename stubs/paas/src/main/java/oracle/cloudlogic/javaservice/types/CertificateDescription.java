/* Stand-in for the Java Cloud Service management SDK's CertificateDescription: a certificate of a trust store. */
package oracle.cloudlogic.javaservice.types;

public class CertificateDescription {
    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
