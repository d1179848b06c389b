/*
 * Defines the root of the stored connections model: an "oracle-cloud-connections" element holding
 * a "connections" list, with each entry written as a "profile" element of type ICloudProfile.
 */
package oracle.eclipse.tools.cloud.profile;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@XmlBinding(path="oracle-cloud-connections")
public interface ICloudConnections extends Element{
    
    ElementType TYPE = new ElementType( ICloudConnections.class );

    /**
     * Every list item is created as ICloudProfile, and the mapping ties the XML element name
     * "profile" to that type both when reading and when writing.
     */
    @Type(base=ICloudProfile.class)
    @XmlListBinding(  path = "connections", 
            mappings = @XmlListBinding.Mapping( element = "profile", type = ICloudProfile.class ) )
	ListProperty PROP_CONNECTIONS = new ListProperty(TYPE, "Connections");
	ElementList<ICloudProfile> getConnections();

}
