/*
 * Units for a relative time window, such as the last few hours. DAY is stored in XML as DAYS,
 * while the other units keep their singular name.
 */
package oracle.eclipse.tools.cloud.log;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="type")
public enum LastType {
	
	@Label(standard="minutes")
	@EnumSerialization( primary = "MINUTE" )
	MINUTE,
	
	@Label(standard="hours")
	@EnumSerialization( primary = "HOUR" )
	HOUR,
	
	@Label(standard="days")
	@EnumSerialization( primary = "DAYS" )
	DAY,
	
	@Label(standard="months")
	@EnumSerialization( primary = "MONTH" )
    MONTH,
    
    @Label(standard="years")
	@EnumSerialization( primary = "YEAR" )
    YEAR
}
