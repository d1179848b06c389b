/*
 * Lists the dependency scopes the pom model can hold; each constant is written to XML as its
 * lowercase serialization text.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "scope type" )
public enum ScopeType
{
	@Label( standard = "provided" ) 
	@EnumSerialization( primary = "provided" )
	PROVIDED,

	@Label( standard = "system" )
	@EnumSerialization( primary = "system" )
	SYSTEM,
}
