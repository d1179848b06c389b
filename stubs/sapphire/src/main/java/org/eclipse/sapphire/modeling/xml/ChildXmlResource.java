/* Stand-in for Sapphire's ChildXmlResource: the XML resource of a list entry or implied child element. */
package org.eclipse.sapphire.modeling.xml;

public class ChildXmlResource extends XmlResource
{
    private final XmlResource parent;
    private XmlElement element;
    private final String path;

    public ChildXmlResource( final XmlResource parent, final org.w3c.dom.Element element )
    {
        super( parent );
        this.parent = parent;
        this.element = new XmlElement( parent.root().getStore(), element );
        this.path = null;
    }

    ChildXmlResource( final XmlResource parent, final String path )
    {
        super( parent );
        this.parent = parent;
        this.path = path;
    }

    @Override
    public XmlElement getXmlElement( final boolean createIfNecessary )
    {
        if( this.path == null )
        {
            return this.element;
        }
        XmlElement e = this.parent.getXmlElement( createIfNecessary );
        if( e == null || this.path.isEmpty() )
        {
            return e;
        }
        for( String s : this.path.split( "/" ) )
        {
            e = e.getChildElement( s, createIfNecessary );
            if( e == null )
            {
                return null;
            }
        }
        return e;
    }

    @Override
    public RootXmlResource root()
    {
        return this.parent.root();
    }
}
