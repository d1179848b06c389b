/*
 * Refers to a local WebLogic server target by name only. The name is required, and it draws a
 * default and a set of possible values from two services in OracleWebLogicTargetRefServices.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.OracleWebLogicTargetRefServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

public interface IOracleWebLogicTargetRef extends Element {

	ElementType TYPE = new ElementType( IOracleWebLogicTargetRef.class );

	// *** Name ***

	@Label( standard = "na&me" )
	@Required
	@Documentation( content = "The name of the local WebLogic server instance." )
	@Services( {
		// The default service pre-fills the name, while the possible-values service supplies the
		// choices shown in the editor.
		@Service( impl = OracleWebLogicTargetRefServices.NameDefaultValueService.class ),
		@Service( impl = OracleWebLogicTargetRefServices.NamePossibleValuesService.class ) 
	})
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

	/**
	 * Only a name string is stored, so the reference breaks if the target it names is renamed or
	 * removed.
	 */
	void setName(String value);

	Value<String> getName();

}
