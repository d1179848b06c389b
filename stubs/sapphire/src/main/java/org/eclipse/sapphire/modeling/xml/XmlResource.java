/* Stand-in for Sapphire's XmlResource: binds an element's properties to a DOM element, following @XmlBinding, @XmlListBinding and @CustomXmlValueBinding. */
package org.eclipse.sapphire.modeling.xml;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.ElementHandle;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ImpliedElementProperty;
import org.eclipse.sapphire.ListPropertyBinding;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.ElementPropertyBinding;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XmlResource extends Resource
{
    protected XmlResource( final XmlResource parent )
    {
        super( parent );
    }

    /**
     * The DOM element of this resource, created (with its ancestors) when asked to.
     */
    public abstract XmlElement getXmlElement( boolean createIfNecessary );

    public abstract RootXmlResource root();

    /**
     * The XML name used for a type or implied element property without a binding: "ConnectionName"
     * gives "connection-name". A value property without one is stored under its name as it is.
     */
    static String xmlName( final String name )
    {
        return name.replaceAll( "([a-z0-9])([A-Z])", "$1-$2" ).toLowerCase();
    }

    static String path( final PropertyDef def )
    {
        final XmlBinding b = def.getAnnotation( XmlBinding.class );
        return b != null ? b.path() : xmlName( def.name() );
    }

    @Override
    protected PropertyBinding createBinding( final Property property )
    {
        final PropertyDef def = property.definition();
        if( property instanceof Value )
        {
            final CustomXmlValueBinding custom = def.getAnnotation( CustomXmlValueBinding.class );
            if( custom != null )
            {
                try
                {
                    return (PropertyBinding) custom.impl().getDeclaredConstructor().newInstance();
                }
                catch( ReflectiveOperationException e )
                {
                    throw new IllegalStateException( e );
                }
            }
            return new XmlValueBinding( def.getAnnotation( XmlBinding.class ) != null ? path( def ) : def.name() );
        }
        if( property instanceof ElementList )
        {
            return new XmlListBinding_( def );
        }
        if( property instanceof ElementHandle && def instanceof ImpliedElementProperty )
        {
            return new XmlImpliedBinding( path( def ) );
        }
        return null;
    }

    XmlElement find( final String path, final boolean create )
    {
        XmlElement e = getXmlElement( create );
        if( e == null || path.isEmpty() )
        {
            return e;
        }
        for( String s : path.split( "/" ) )
        {
            e = e.getChildElement( s, create );
            if( e == null )
            {
                return null;
            }
        }
        return e;
    }

    private final class XmlValueBinding extends ValuePropertyBinding
    {
        private final String path;

        XmlValueBinding( final String path )
        {
            this.path = path;
        }

        @Override
        public String read()
        {
            final XmlElement e = find( this.path, false );
            return e == null ? null : e.getText().trim();
        }

        @Override
        public void write( final String value )
        {
            if( value == null )
            {
                final XmlElement e = find( this.path, false );
                if( e == null )
                {
                    return;
                }
                if( this.path.isEmpty() )
                {
                    e.setText( "" );
                }
                else
                {
                    e.remove();
                }
                return;
            }
            find( this.path, true ).setText( value );
        }
    }

    private final class XmlImpliedBinding extends ElementPropertyBinding
    {
        private final String path;
        private ChildXmlResource resource;

        XmlImpliedBinding( final String path )
        {
            this.path = path;
        }

        @Override
        public Resource read()
        {
            if( this.resource == null )
            {
                this.resource = new ChildXmlResource( XmlResource.this, this.path );
            }
            return this.resource;
        }

        @Override
        public Resource create( final ElementType type )
        {
            return read();
        }

        @Override
        public void remove()
        {
            final XmlElement e = find( this.path, false );
            if( e != null )
            {
                e.remove();
            }
        }

        @Override
        public ElementType type( final Resource resource )
        {
            return ElementType.read( property().definition().getTypeClass() );
        }
    }

    private final class XmlListBinding_ extends ListPropertyBinding
    {
        private final String path;
        private final Map<String,ElementType> byName = new java.util.LinkedHashMap<>();
        private final Map<ElementType,String> byType = new java.util.LinkedHashMap<>();
        private Map<Element,ChildXmlResource> resources = new IdentityHashMap<>();

        XmlListBinding_( final PropertyDef def )
        {
            final XmlListBinding b = def.getAnnotation( XmlListBinding.class );
            this.path = b != null ? b.path() : "";
            if( b != null )
            {
                for( XmlListBinding.Mapping m : b.mappings() )
                {
                    final ElementType t = ElementType.read( m.type() );
                    this.byName.put( m.element(), t );
                    this.byType.put( t, m.element() );
                }
            }
            if( this.byName.isEmpty() )
            {
                final ElementType t = ElementType.read( def.getTypeClass() );
                final XmlBinding xb = t.getAnnotation( XmlBinding.class );
                final String name = xb != null ? xb.path() : xmlName( t.getSimpleName() );
                this.byName.put( name, t );
                this.byType.put( t, name );
            }
        }

        private List<Element> children( final boolean create )
        {
            final List<Element> result = new ArrayList<>();
            final XmlElement parent = find( this.path, create );
            if( parent != null )
            {
                for( Node n = parent.getDomNode().getFirstChild(); n != null; n = n.getNextSibling() )
                {
                    if( n.getNodeType() == Node.ELEMENT_NODE && this.byName.containsKey( XmlElement.localName( n ) ) )
                    {
                        result.add( (Element) n );
                    }
                }
            }
            return result;
        }

        @Override
        public List<? extends Resource> read()
        {
            final Map<Element,ChildXmlResource> next = new IdentityHashMap<>();
            final List<Resource> result = new ArrayList<>();
            for( Element e : children( false ) )
            {
                ChildXmlResource r = this.resources.get( e );
                if( r == null )
                {
                    r = new ChildXmlResource( XmlResource.this, e );
                }
                next.put( e, r );
                result.add( r );
            }
            this.resources = next;
            return result;
        }

        @Override
        public Resource insert( final ElementType type, final int position )
        {
            final List<Element> existing = children( true );
            final XmlElement parent = find( this.path, true );
            String name = this.byType.get( type );
            if( name == null )
            {
                name = this.byType.values().iterator().next();
            }
            final Element e = parent.getDomNode().getOwnerDocument().createElementNS( parent.getDomNode().getNamespaceURI(), name );
            if( position < existing.size() )
            {
                parent.getDomNode().insertBefore( e, existing.get( position ) );
            }
            else if( ! existing.isEmpty() )
            {
                parent.getDomNode().insertBefore( e, existing.get( existing.size() - 1 ).getNextSibling() );
            }
            else
            {
                parent.getDomNode().appendChild( e );
            }
            final ChildXmlResource r = new ChildXmlResource( XmlResource.this, e );
            this.resources.put( e, r );
            return r;
        }

        @Override
        public void remove( final Resource resource )
        {
            final Element e = ( (ChildXmlResource) resource ).getXmlElement( false ).getDomNode();
            e.getParentNode().removeChild( e );
            this.resources.remove( e );
        }

        @Override
        public ElementType type( final Resource resource )
        {
            return this.byName.get( ( (ChildXmlResource) resource ).getXmlElement( false ).getLocalName() );
        }

    }
}
