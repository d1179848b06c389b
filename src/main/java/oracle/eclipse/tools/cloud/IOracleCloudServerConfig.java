package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.OracleCloudServerConfigServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

public interface IOracleCloudServerConfig extends Element {

	ElementType TYPE = new ElementType( IOracleCloudServerConfig.class );

	// *** Name ***

	@Label( standard = "name" )
	@Service( impl = OracleCloudServerConfigServices.NameValidationService.class )
	@Required
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

	void setName( String value );

	Value<String> getName();

}
