/*
 * Offers hourly or monthly billing; the stored text is the upper-case primary value, such as
 * MONTHLY for Monthly, while the labels stay lower case.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

public enum BillingFrequency {

		
	@EnumSerialization(primary="HOURLY")
	@Label( standard = "hourly" )
	Hourly,
	
    @EnumSerialization(primary="MONTHLY")
	@Label( standard = "monthly" )
	Monthly;


}
