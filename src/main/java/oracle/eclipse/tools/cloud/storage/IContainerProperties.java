/*
 * Adds to the shared object properties two fixed-order lists, so rows cannot be reordered: Acls,
 * holding IAcl rows, and RefererValues, holding IReferer entries. ContainerPropertyResource fills
 * both: Acls from the container's ACL strings, and RefererValues with the role names that IAcl's
 * Referer is validated against.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.FixedOrderList;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The core properties for container and manifest object create wizard pages.
 * 
 */
public interface IContainerProperties extends IObjectProperties
{
    ElementType TYPE = new ElementType( IContainerProperties.class );
    
    // *** Acls ***
    
    @Label( standard = "a&ccess control list" )
    @Type( base = IAcl.class )
    @FixedOrderList
    @Documentation( content = "Access control list" )
    ListProperty PROP_ACLS = new ListProperty( TYPE, "Acls" );

    ElementList<IAcl> getAcls();
    
    // *** RefererValues ***
    
    @Type( base = IReferer.class )
    @FixedOrderList
    ListProperty PROP_REFERER_VALUES = new ListProperty( TYPE, "RefererValues" );

    ElementList<IReferer> getRefererValues();
}
