/* Stand-in for Sapphire's ElementType: the metamodel of an element interface; instantiates elements as dynamic proxies. */
package org.eclipse.sapphire;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.modeling.internal.MemoryResource;

public final class ElementType
{
    private final Class<?> cl;
    private List<PropertyDef> properties;

    public ElementType( final Class<?> cl )
    {
        this.cl = cl;
    }

    public Class<?> getModelElementClass()
    {
        return this.cl;
    }

    public String getSimpleName()
    {
        return this.cl.getSimpleName();
    }

    public <A extends Annotation> A getAnnotation( final Class<A> type )
    {
        return this.cl.getAnnotation( type );
    }

    public static ElementType read( final Class<?> cl )
    {
        try
        {
            final Field f = cl.getField( "TYPE" );
            return (ElementType) f.get( null );
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalArgumentException( cl.getName(), e );
        }
    }

    /**
     * All properties, from the super interfaces first; a property declared again by name in a
     * sub interface replaces the inherited one.
     */
    public synchronized List<PropertyDef> properties()
    {
        if( this.properties == null )
        {
            final Map<String,PropertyDef> map = new LinkedHashMap<>();
            collect( this.cl, map );
            this.properties = Collections.unmodifiableList( new ArrayList<>( map.values() ) );
        }
        return this.properties;
    }

    private static void collect( final Class<?> cl, final Map<String,PropertyDef> map )
    {
        for( Class<?> s : cl.getInterfaces() )
        {
            collect( s, map );
        }
        for( Field f : cl.getDeclaredFields() )
        {
            if( Modifier.isStatic( f.getModifiers() ) && PropertyDef.class.isAssignableFrom( f.getType() ) )
            {
                try
                {
                    f.setAccessible( true );
                    final PropertyDef p = (PropertyDef) f.get( null );
                    if( p != null )
                    {
                        map.remove( p.name().toLowerCase() );
                        map.put( p.name().toLowerCase(), p );
                    }
                }
                catch( IllegalAccessException e )
                {
                    throw new IllegalStateException( e );
                }
            }
        }
    }

    public PropertyDef property( final String name )
    {
        for( PropertyDef p : properties() )
        {
            if( p.name().equalsIgnoreCase( name ) )
            {
                return p;
            }
        }
        return null;
    }

    public <T extends Element> T instantiate()
    {
        return instantiate( null, new MemoryResource( this, null ) );
    }

    public <T extends Element> T instantiate( final Resource resource )
    {
        return instantiate( null, resource );
    }

    @SuppressWarnings( "unchecked" )
    public <T extends Element> T instantiate( final Property parent, final Resource resource )
    {
        // Sapphire builds element implementation classes by generating bytecode, whereas this stub
        // makes each element a java.lang.reflect.Proxy over the interface, so an element's
        // getClass() is a proxy class and not a generated implementation.
        final ElementImpl impl = new ElementImpl( this, parent, resource );
        final Object proxy = Proxy.newProxyInstance( classLoader(), new Class<?>[] { this.cl }, impl );
        impl.init( (Element) proxy );
        return (T) proxy;
    }

    private ClassLoader classLoader()
    {
        final ClassLoader l = this.cl.getClassLoader();
        return l != null ? l : ElementType.class.getClassLoader();
    }

    @Override
    public String toString()
    {
        return this.cl.getName();
    }
}
