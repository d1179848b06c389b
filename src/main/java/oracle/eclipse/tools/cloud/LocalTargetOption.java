/*
 * Three local-target choices: reuse an existing one, define a new one, or use none.
 */
package oracle.eclipse.tools.cloud;

import org.eclipse.sapphire.modeling.annotations.Label;

public enum LocalTargetOption {
	@Label(standard = "&use existing local target")
	USE_EXISTING,

	@Label(standard = "define a &new local target")
	DEFINE,
	
	@Label(standard = "do no&t use a local target")
	NONE
}
