/*
 * Minimal Sapphire element exposing one required Name value, read through getName.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface IReferer extends Element {

    ElementType TYPE = new ElementType(IReferer.class);

    // *** PROP_NAME ***
    @Required
    ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name"); //$NON-NLS-1$

    Value<String> getName();

    void setName(String value);
}
