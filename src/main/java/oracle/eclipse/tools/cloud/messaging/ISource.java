/*
 * Base type for push listener sources: it defines the required, labelled name that IQueue and
 * ITopic redeclare with their own name services.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface ISource extends Element
{
	    ElementType TYPE = new ElementType( ISource.class );
	    
	    /**
	     * Source name
	     */
	    
	    @Label( standard = "n&ame" ) 
	    @Required 
		ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

	    /**
	     * Subtypes redeclare PROP_NAME from this one, so this getter serves their names too.
	     */
	    Value<String> getName(); 

	    void setName(String name); 
}
