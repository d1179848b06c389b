/* Stand-in for the jsp-descriptor section of weblogic.xml in the sibling plug-in oracle.eclipse.tools.weblogic (a Sapphire model). */
package oracle.eclipse.tools.weblogic.descriptors;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IJspDescriptor extends Element {

    ElementType TYPE = new ElementType(IJspDescriptor.class);

    @Type(base = Boolean.class)
    @XmlBinding(path = "verbose")
    ValueProperty PROP_VERBOSE = new ValueProperty(TYPE, "Verbose");

    Value<Boolean> getVerbose();

    void setVerbose(String value);

    void setVerbose(Boolean value);
}
