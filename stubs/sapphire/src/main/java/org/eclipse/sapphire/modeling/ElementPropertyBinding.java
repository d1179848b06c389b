/* Stand-in for Sapphire's ElementPropertyBinding: the resource of the child element of an element property. */
package org.eclipse.sapphire.modeling;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.Resource;

public abstract class ElementPropertyBinding extends PropertyBinding
{
    public abstract Resource read();

    public abstract Resource create( ElementType type );

    public abstract void remove();

    public abstract ElementType type( Resource resource );
}
