/* Stand-in for Sapphire's org.eclipse.sapphire.modeling.Status: an immutable result with a severity, message and cause. */
package org.eclipse.sapphire.modeling;

public final class Status
{
    public enum Severity { OK, INFO, WARNING, ERROR }

    private static final Status OK_STATUS = new Status( Severity.OK, "", null );

    private final Severity severity;
    private final String message;
    private final Throwable exception;

    private Status( final Severity severity, final String message, final Throwable exception )
    {
        this.severity = severity;
        this.message = message == null ? "" : message;
        this.exception = exception;
    }

    public static Status createOkStatus()
    {
        return OK_STATUS;
    }

    public static Status createErrorStatus( final String message )
    {
        return new Status( Severity.ERROR, message, null );
    }

    public static Status createErrorStatus( final String message, final Throwable exception )
    {
        return new Status( Severity.ERROR, message, exception );
    }

    public static Status createErrorStatus( final Throwable exception )
    {
        return new Status( Severity.ERROR, exception.getMessage(), exception );
    }

    public static Status createWarningStatus( final String message )
    {
        return new Status( Severity.WARNING, message, null );
    }

    public static Status createInfoStatus( final String message )
    {
        return new Status( Severity.INFO, message, null );
    }

    public static Status createStatus( final Severity severity, final String message )
    {
        return severity == Severity.OK ? OK_STATUS : new Status( severity, message, null );
    }

    public Severity severity()
    {
        return this.severity;
    }

    public String message()
    {
        return this.message;
    }

    public Throwable exception()
    {
        return this.exception;
    }

    public boolean ok()
    {
        return this.severity == Severity.OK;
    }

    @Override
    public String toString()
    {
        return this.severity + ( this.message.length() > 0 ? ": " + this.message : "" );
    }
}
