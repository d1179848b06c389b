/*
 * Lists the two kinds of cloud account a profile can describe; ICloudProfile defaults to OPC.
 */
package oracle.eclipse.tools.cloud.profile;

import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "type", full = "cloud account type" )
public enum ConnectionType {
	@Label( standard = "Traditional Cloud Account" )
	OPC,
	
	@Label( standard = "Developer Cloud Service" )
	DEVCS
}
