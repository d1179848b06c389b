/*
 * Offers two backup destination choices; each constant is written and read as its
 * EnumSerialization text and shown to users by its Label.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

public enum BackupDestination {
	
    @EnumSerialization(primary="BOTH")
	@Label( standard = "Both Cloud Storage and Local Storage" )
	BOTH,
	
    @EnumSerialization(primary="NONE")
	@Label( standard = "None" )
	NONE;

}
