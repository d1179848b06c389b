/*
 * Declares one ACL row as a pair: an access type from AccessType and the role it applies to. The
 * role must be unique among sibling rows and must match a Name in the root element's RefererValues
 * list; any other value is reported as an error. ContainerPropertyResource backs Type with an
 * entry's value and Referer with its key.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.PossibleValues;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Unique;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

/**
 * An individual ACL value.
 * 
 */
public interface IAcl extends Element
{
    ElementType TYPE = new ElementType( IAcl.class );
    
    // *** Type ***
    
    @Required
    @Type( base = AccessType.class )
    @Label( standard = "access type" )
    ValueProperty PROP_TYPE = new ValueProperty( TYPE, "Type" );

    Value<AccessType> getType();
    void setType( String value );
    void setType( AccessType value );
    
    // *** Referer ***
    
    @Required
    @Unique
    @PossibleValues( property = "/RefererValues/Name", invalidValueSeverity = Status.Severity.ERROR )
    @Label( standard = "Role" )
    ValueProperty PROP_REFERER = new ValueProperty( TYPE, "Referer" );

    Value<String> getReferer();
    void setReferer( String value );
}
