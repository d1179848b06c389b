/* Stand-in for Sapphire's RootElementController: creates the root element of an XML resource. */
package org.eclipse.sapphire.modeling.xml;

public abstract class RootElementController
{
    private XmlResource resource;

    public void init( final XmlResource resource )
    {
        this.resource = resource;
    }

    public XmlResource resource()
    {
        return this.resource;
    }

    public abstract void createRootElement();
}
