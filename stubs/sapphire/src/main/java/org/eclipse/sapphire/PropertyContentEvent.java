/* Stand-in for Sapphire's PropertyContentEvent: the content of a property changed. */
package org.eclipse.sapphire;

public class PropertyContentEvent extends PropertyEvent
{
    public PropertyContentEvent( final Property property )
    {
        super( property );
    }
}
