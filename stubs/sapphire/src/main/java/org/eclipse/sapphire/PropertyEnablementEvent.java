/* Stand-in for Sapphire's PropertyEnablementEvent: whether a property is enabled changed. */
package org.eclipse.sapphire;

public class PropertyEnablementEvent extends PropertyEvent
{
    public PropertyEnablementEvent( final Property property )
    {
        super( property );
    }
}
