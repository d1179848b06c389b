/* Stand-in for Sapphire's PropertyEvent: an event about one property of an element. */
package org.eclipse.sapphire;

public class PropertyEvent extends ElementEvent
{
    private final Property property;

    public PropertyEvent( final Property property )
    {
        super( property.element() );
        this.property = property;
    }

    public Property property()
    {
        return this.property;
    }
}
