/*
 * Exposes a variable's name and value through getters only; nothing in this class assigns them, so
 * both stay null unless filled from outside.
 */
package oracle.eclipse.tools.cloud.apaas;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties
public class EnvironmentVariable {
	private String varName;
	private String varValue;
	
	public String getVarName() {
		return varName;
	}
	public String getVarValue() {
		return varValue;
	}
}
