/* Stand-in for Sapphire's PropertyValidationEvent: the validation result of a property changed. */
package org.eclipse.sapphire;

public class PropertyValidationEvent extends PropertyEvent
{
    public PropertyValidationEvent( final Property property )
    {
        super( property );
    }
}
