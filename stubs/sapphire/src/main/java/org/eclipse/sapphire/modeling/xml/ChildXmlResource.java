/* Stand-in for Sapphire's ChildXmlResource: the XML resource of a list entry or implied child element. */
package org.eclipse.sapphire.modeling.xml;

public class ChildXmlResource extends XmlResource
{
    private XmlElement element;
    private final String path;

    public ChildXmlResource( final XmlResource parent, final org.w3c.dom.Element element )
    {
        super( parent );
        this.element = new XmlElement( null, element );
        this.path = null;
    }

    ChildXmlResource( final XmlResource parent, final String path )
    {
        super( parent );
        this.path = path;
    }

    @Override
    public XmlElement getXmlElement( final boolean createIfNecessary )
    {
        return this.path == null ? this.element : ( (XmlResource) parent() ).find( this.path, createIfNecessary );
    }

    @Override
    public RootXmlResource root()
    {
        return ( (XmlResource) parent() ).root();
    }
}
