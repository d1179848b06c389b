/*
 * Refers to an Oracle Cloud target by name only. The name is required; its default comes from one
 * registered service and the choices offered to the user from another.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.OracleCloudTargetRefServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

public interface IOracleCloudTargetRef extends Element {

	ElementType TYPE = new ElementType( IOracleCloudTargetRef.class );

	// *** Name ***

	@Required
	@Label( standard = "na&me" )
	@Services( {
		// The default service lets the reference start out filled, and the possible-values service
		// supplies the names offered to the user.
		@Service( impl = OracleCloudTargetRefServices.NameDefaultValueService.class ),
		@Service( impl = OracleCloudTargetRefServices.NamePossibleValuesService.class ) 
	})
	@Documentation( content = "The name of the Oracle Cloud instance." )
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

	/**
	 * Only the name is stored, so renaming the target it points at leaves this reference holding
	 * the old name.
	 */
	void setName(String value);

	Value<String> getName();

}
