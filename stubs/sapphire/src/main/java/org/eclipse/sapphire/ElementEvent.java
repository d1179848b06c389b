/* Stand-in for Sapphire's ElementEvent: an event about one element. */
package org.eclipse.sapphire;

public class ElementEvent extends Event
{
    private final Element element;

    public ElementEvent( final Element element )
    {
        this.element = element;
    }

    public Element element()
    {
        return this.element;
    }
}
