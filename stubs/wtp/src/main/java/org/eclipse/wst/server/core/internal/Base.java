/* Stand-in for WTP's server core internals: the attribute map shared by runtimes, servers and their
   working copies (strings, ints, booleans and string lists), with its XML form. */
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Base {

    protected static final String PROP_ID = "id";
    protected static final String PROP_NAME = "name";

    protected Map<String, Object> map = new LinkedHashMap<>();

    public String getId() {
        return getAttribute( PROP_ID, (String) null );
    }

    public String getName() {
        return getAttribute( PROP_NAME, "" );
    }

    public String getAttribute( final String name, final String defaultValue ) {
        final Object value = this.map.get( name );
        return value == null ? defaultValue : value.toString();
    }

    public int getAttribute( final String name, final int defaultValue ) {
        final Object value = this.map.get( name );
        if( value instanceof Integer ) {
            return (Integer) value;
        }
        if( value != null ) {
            try {
                return Integer.parseInt( value.toString() );
            }
            catch( NumberFormatException e ) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getAttribute( final String name, final boolean defaultValue ) {
        final Object value = this.map.get( name );
        return value == null ? defaultValue : Boolean.parseBoolean( value.toString() );
    }

    @SuppressWarnings( "unchecked" )
    public List<String> getAttribute( final String name, final List<String> defaultValue ) {
        final Object value = this.map.get( name );
        return value instanceof List ? new ArrayList<>( (List<String>) value ) : defaultValue;
    }

    protected void setAttributeValue( final String name, final Object value ) {
        if( value == null ) {
            this.map.remove( name );
        }
        else {
            this.map.put( name, value );
        }
    }

    protected Map<String, Object> copyMap() {
        final Map<String, Object> copy = new LinkedHashMap<>();
        for( Map.Entry<String, Object> e : this.map.entrySet() ) {
            Object v = e.getValue();
            if( v instanceof List ) {
                v = new ArrayList<>( (List<?>) v );
            }
            copy.put( e.getKey(), v );
        }
        return copy;
    }

    void writeAttributes( final Document doc, final Element parent ) {
        for( Map.Entry<String, Object> e : this.map.entrySet() ) {
            final Object v = e.getValue();
            final Element a = doc.createElement( "attribute" );
            a.setAttribute( "key", e.getKey() );
            if( v instanceof List ) {
                a.setAttribute( "type", "list" );
                for( Object item : (List<?>) v ) {
                    final Element i = doc.createElement( "item" );
                    i.setAttribute( "value", String.valueOf( item ) );
                    a.appendChild( i );
                }
            }
            else {
                a.setAttribute( "type", v instanceof Integer ? "int" : v instanceof Boolean ? "boolean" : "string" );
                a.setAttribute( "value", String.valueOf( v ) );
            }
            parent.appendChild( a );
        }
    }

    void readAttributes( final Element parent ) {
        final NodeList list = parent.getChildNodes();
        for( int i = 0; i < list.getLength(); i++ ) {
            final Node n = list.item( i );
            if( !( n instanceof Element ) || !"attribute".equals( n.getNodeName() ) ) {
                continue;
            }
            final Element a = (Element) n;
            final String key = a.getAttribute( "key" );
            final String type = a.getAttribute( "type" );
            if( "list".equals( type ) ) {
                final List<String> l = new ArrayList<>();
                final NodeList items = a.getElementsByTagName( "item" );
                for( int j = 0; j < items.getLength(); j++ ) {
                    l.add( ( (Element) items.item( j ) ).getAttribute( "value" ) );
                }
                this.map.put( key, l );
            }
            else if( "int".equals( type ) ) {
                this.map.put( key, Integer.valueOf( a.getAttribute( "value" ) ) );
            }
            else if( "boolean".equals( type ) ) {
                this.map.put( key, Boolean.valueOf( a.getAttribute( "value" ) ) );
            }
            else {
                this.map.put( key, a.getAttribute( "value" ) );
            }
        }
    }
}
