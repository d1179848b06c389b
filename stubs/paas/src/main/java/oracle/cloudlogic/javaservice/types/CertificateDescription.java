/* Stand-in for the Java Cloud Service management SDK's CertificateDescription: a certificate of a trust store. */
package oracle.cloudlogic.javaservice.types;

public class CertificateDescription {
    private String alias;
    private String subject;
    private String issuer;

    public CertificateDescription() {
    }

    public CertificateDescription(String alias, String subject, String issuer) {
        this.alias = alias;
        this.subject = subject;
        this.issuer = issuer;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}
