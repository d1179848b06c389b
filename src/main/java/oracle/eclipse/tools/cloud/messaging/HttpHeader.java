/*
 * Sapphire model element for one HTTP header as a name and value pair; both properties are
 * required, so an element missing either one fails validation.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface HttpHeader extends Element
{

	/**
	 * Type descriptor that the two value properties below are registered against.
	 */
	ElementType TYPE = new ElementType( HttpHeader.class );
	
	@Label( standard = "name" )
	@Required 
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

	Value<String> getName(); 
	
	void setName(String name); 
	
	@Label( standard = "value" )
	@Required 
	ValueProperty PROP_VALUE = new ValueProperty( TYPE, "Value" ); 

	Value<String> getValue(); 
	
	void setValue(String value); 
}
