/*
 * Names six ways to test a connection name against given characters: starts with, contains, ends
 * with, and the negation of each. Only Label annotations are present, so display text is the sole
 * extra data each constant carries.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.Label;

public enum ConnectionFilterExpressionType {
	
	@Label(standard = "Name starts with the characters")
	StartsWith,
	
	@Label(standard = "Name contains the characters")
	Contains,
	
	@Label(standard = "Name ends with the characters")
	EndsWith,
	
	@Label(standard = "Name does not start with the characters")
	NotStartsWith,
	
	@Label(standard = "Name does not contain the characters")
	NotContains,

	@Label(standard = "Name does not end with the characters")
	NotEndsWith

}
