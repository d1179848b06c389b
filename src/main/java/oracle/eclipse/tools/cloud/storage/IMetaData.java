/*
 * Declares one metadata entry as a required name and value. Names must be unique among sibling
 * entries and are also checked by MetaDataNameValidationService.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Unique;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Meta data entry.
 * 
 */
public interface IMetaData extends Element
{
    ElementType TYPE = new ElementType( IMetaData.class );
    
    // *** Name ***
    
    @Required
    @Unique
    @Service( impl = StorageConfigServices.MetaDataNameValidationService.class )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );
    
    Value<String> getName();
    void setName( String value );
    
    // *** Value ***
    
    @Required
    ValueProperty PROP_VALUE = new ValueProperty( TYPE, "Value" );
    
    Value<String> getValue();
    void setValue( String value );
}
