/* Stand-in for Sapphire's XmlElement: a DOM element with helpers for child elements and their text. */
package org.eclipse.sapphire.modeling.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlElement
{
    private final Element element;

    /**
     * Takes the store as Sapphire's constructor does; nothing here reads it.
     */
    public XmlElement( final XmlResourceStore store, final Element element )
    {
        this.element = element;
    }

    public Element getDomNode()
    {
        return this.element;
    }

    public String getLocalName()
    {
        return localName( this.element );
    }

    static String localName( final Node node )
    {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    public List<XmlElement> getChildElements( final String name )
    {
        final List<XmlElement> result = new ArrayList<>();
        for( Node n = this.element.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if( n.getNodeType() == Node.ELEMENT_NODE && localName( n ).equals( name ) )
            {
                result.add( new XmlElement( null, (Element) n ) );
            }
        }
        return result;
    }

    public XmlElement getChildElement( final String name, final boolean createIfNecessary )
    {
        final List<XmlElement> children = getChildElements( name );
        if( ! children.isEmpty() )
        {
            return children.get( 0 );
        }
        if( ! createIfNecessary )
        {
            return null;
        }
        final Element child = this.element.getOwnerDocument().createElementNS( this.element.getNamespaceURI(), name );
        this.element.appendChild( child );
        return new XmlElement( null, child );
    }

    public String getText()
    {
        return this.element.getTextContent();
    }

    public void setText( final String text )
    {
        this.element.setTextContent( text );
    }

    /**
     * The text at a path of child element names, optionally ending in "@attribute"; "" when
     * nothing is there.
     */
    public String getChildNodeText( final String path )
    {
        XmlElement e = this;
        final String[] segments = path.split( "/" );
        for( int i = 0; i < segments.length; i++ )
        {
            final String s = segments[ i ];
            if( s.startsWith( "@" ) )
            {
                return e.element.getAttribute( s.substring( 1 ) ).trim();
            }
            e = e.getChildElement( s, false );
            if( e == null )
            {
                return "";
            }
        }
        return e.getText().trim();
    }

    public void remove()
    {
        this.element.getParentNode().removeChild( this.element );
    }
}
