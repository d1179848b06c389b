/*
 * Sapphire model element exposing a single derived Boolean DebugMode property. Its value is
 * computed by DebuggableServices.DebugModeDerivedValueService rather than stored or edited.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.DebuggableServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Derived;
import org.eclipse.sapphire.modeling.annotations.Service;

public interface Debuggable extends Element
{
    ElementType TYPE = new ElementType(Debuggable.class);
    
    /**
     * Derived means the value comes from the named service, so the model does not store it.
     */
    @Type(base = Boolean.class)
    @Derived
    @Service(impl = DebuggableServices.DebugModeDerivedValueService.class)
    ValueProperty PROP_DEBUG_MODE = new ValueProperty(TYPE, "DebugMode");
    
    Value<Boolean> getDebugMode();
}
