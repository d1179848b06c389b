/* Stand-in for the session-descriptor section of weblogic.xml in the sibling plug-in oracle.eclipse.tools.weblogic (a Sapphire model). */
package oracle.eclipse.tools.weblogic.descriptors;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface ISessionDescriptor extends Element {

    ElementType TYPE = new ElementType(ISessionDescriptor.class);

    @XmlBinding(path = "cookie-path")
    ValueProperty PROP_COOKIE_PATH = new ValueProperty(TYPE, "CookiePath");

    Value<String> getCookiePath();

    void setCookiePath(String value);
}
