/*
 * Job states used by the jobs log query criteria, which by default selects every one of them. Each
 * constant is stored in XML under its own name, and CANCELLED carries the single-l label canceled.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

public enum Status {
	
	@Label(standard="new")
	@EnumSerialization( primary = "NEW" )
	NEW,
	
	@Label(standard="submitted")
	@EnumSerialization( primary = "SUBMITTED" )
	SUBMITTED,
	
	@Label(standard="running")
	@EnumSerialization( primary = "RUNNING" )
	RUNNING,
	
	@Label(standard="retry wait")
	@EnumSerialization( primary = "RETRY_WAIT" )
    RETRY_WAIT,
    
    @Label(standard="paused")
	@EnumSerialization( primary = "PAUSED" )
    PAUSED,
    
    @Label(standard="complete")
	@EnumSerialization( primary = "COMPLETE" )
    COMPLETE,
    
    @Label(standard="failed")
	@EnumSerialization( primary = "FAILED" )
    FAILED,
    
    @Label(standard="canceled")
	@EnumSerialization( primary = "CANCELLED" )
    CANCELLED
}
