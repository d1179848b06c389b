/*
 * Lists the states a cloud connection can report, with display labels and the strings used to
 * serialize each state.
 */
package oracle.eclipse.tools.cloud.profile;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "connection state" )
public enum ConnectionState {
	@Label( standard = "connected" )
	@EnumSerialization(primary="CONNECTED")
	CONNECTED,
	
	@Label( standard = "disconnected" )
	@EnumSerialization(primary="DISCONNECTED")
	DISCONNECTED,

	@Label( standard = "authentication error" )
	@EnumSerialization(primary="AUTHETICATION_ERROR")
	AUTHETICATION_ERROR,

	@Label( standard = "account locked" )
	@EnumSerialization(primary="ACCOUNT_LOCKED")
	ACCOUNT_LOCKED,
	
	
	
	@Label( standard = "unkown" )
	@EnumSerialization(primary="UNKNOWN")
	UNKNOWN
}
