/* Stand-in for XMLElementResult of the Oracle Cloud scanning SDK: the check of one descriptor element, and whether its content is checked further. */
package oracle.cloud.scanning.api.config;

public class XMLElementResult extends Result {

    private final boolean toProcessFurther;

    public XMLElementResult(final boolean allowed, final ResultSeverity severity, final String message, final boolean toProcessFurther) {
        super(allowed, severity, message);
        this.toProcessFurther = toProcessFurther;
    }

    public boolean isToProcessFurther() {
        return this.toProcessFurther;
    }
}
