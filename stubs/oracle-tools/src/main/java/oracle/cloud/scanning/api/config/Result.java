/* Stand-in for Result of the Oracle Cloud scanning SDK: whether a checked item is allowed, with severity and message. */
package oracle.cloud.scanning.api.config;

public class Result {

    public enum ResultSeverity {
        WARNING, ERROR
    }

    public static final Result ALLOWED = new Result(true, null, null);

    private final boolean allowed;
    private final ResultSeverity severity;
    private final String message;

    public Result(final boolean allowed, final ResultSeverity severity, final String message) {
        this.allowed = allowed;
        this.severity = severity;
        this.message = message;
    }

    public boolean isAllowed() {
        return this.allowed;
    }

    public ResultSeverity getSeverity() {
        return this.severity;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return this.allowed ? "allowed" : this.severity + ": " + this.message;
    }
}
