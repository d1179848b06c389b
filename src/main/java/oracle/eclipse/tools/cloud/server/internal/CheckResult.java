/*
 * Holds the outcome of one allow-or-deny check: whether it passed, a message, an optional line
 * number and a severity, with PASSED as one shared passing instance.
 */
package oracle.eclipse.tools.cloud.server.internal;

public class CheckResult
{
  public static enum Severity
  {
    WARNING,
    ERROR;
  }
  /**
   * PASSED still carries ERROR severity and line -1, so severity alone does not show a failure;
   * read isAllowed.
   */
  public static final CheckResult PASSED = new CheckResult( true,
    "PASSED" );
  boolean        isAllowed  = false;
  String         message    = null;
  /**
   * -1 means no line is known; the two-argument constructor passes it.
   */
  int            lineNumber = -1;
  Severity       severity   = Severity.ERROR;
  
  public CheckResult( boolean isAllowed, String msg )
  {
    this( isAllowed, msg, -1 );
  }

  public CheckResult( boolean isAllowed, String msg, int lineNum )
  {
    this( isAllowed, msg, lineNum, Severity.ERROR );
  }

  public CheckResult( boolean isAllowed, String msg, int lineNum,
    Severity severity )
  {
    this.isAllowed = isAllowed;
    message = msg;
    lineNumber = lineNum;
    this.severity = severity;
  }
  
  public String getMessage()
  {
    return message;
  }
  
  public boolean isAllowed()
  {
    return isAllowed;
  }
  
  public int getLineNumber()
  {
    return lineNumber;
  }

  public Severity getSeverity()
  {
    return severity;
  }
}
