/*
 * Stand-in for IWebLogicWebModuleDescriptor of the sibling plug-in oracle.eclipse.tools.weblogic:
 * a Sapphire model of a web module's WEB-INF/weblogic.xml (context root, session descriptor, JSP
 * descriptor), read and written through the XML file.
 */
package oracle.eclipse.tools.weblogic.descriptors;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ImpliedElementProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlNamespace;

@XmlNamespace(uri = IWebLogicWebModuleDescriptor.NAMESPACE, prefix = "")
@XmlBinding(path = "weblogic-web-app")
public interface IWebLogicWebModuleDescriptor extends Element {

    String NAMESPACE = "http://xmlns.oracle.com/weblogic/weblogic-web-app";

    ElementType TYPE = new ElementType(IWebLogicWebModuleDescriptor.class);

    // *** ContextRoot ***

    @XmlBinding(path = "context-root")
    ValueProperty PROP_CONTEXT_ROOT = new ValueProperty(TYPE, "ContextRoot");

    Value<String> getContextRoot();

    void setContextRoot(String value);

    // *** SessionConfiguration ***

    @Type(base = ISessionDescriptor.class)
    @XmlBinding(path = "session-descriptor")
    ImpliedElementProperty PROP_SESSION_CONFIGURATION = new ImpliedElementProperty(TYPE, "SessionConfiguration");

    ISessionDescriptor getSessionConfiguration();

    // *** JspDescriptorSection ***

    @Type(base = IJspDescriptor.class)
    @XmlBinding(path = "jsp-descriptor")
    ImpliedElementProperty PROP_JSP_DESCRIPTOR_SECTION = new ImpliedElementProperty(TYPE, "JspDescriptorSection");

    IJspDescriptor getJspDescriptorSection();
}
