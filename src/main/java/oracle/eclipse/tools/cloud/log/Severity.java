/*
 * Severity levels for log entries, each with a display label, the XML text it is stored as and an
 * icon path. The image service picks icons by the same lowercase names, for example error.gif for
 * ERROR.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="severity")
public enum Severity {
	
	@Label(standard="notification")
	@EnumSerialization( primary = "NOTIFICATION" )
	@Image(path = "notification.gif")
	NOTIFICATION,
	
	@Label(standard="warning")
	@EnumSerialization( primary = "WARNING" )
	@Image(path = "warning.gif")
	WARNING,
	
	@Label(standard="error")
	@EnumSerialization( primary = "ERROR" )
	@Image(path = "error.gif")
	ERROR,
	
	@Label(standard="trace")
	@EnumSerialization( primary = "TRACE" )
	@Image(path = "trace.gif")
    TRACE,
    
    @Label(standard="incident error")
	@EnumSerialization( primary = "INCIDENT_ERROR" )
	@Image(path = "incident_error.gif")
    INCIDENT_ERROR
}
