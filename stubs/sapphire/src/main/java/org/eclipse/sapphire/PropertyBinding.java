/* Stand-in for Sapphire's PropertyBinding: connects one property to its storage in a resource. */
package org.eclipse.sapphire;

public abstract class PropertyBinding
{
    private Property property;

    public void init( final Property property )
    {
        this.property = property;
    }

    public Property property()
    {
        return this.property;
    }
}
