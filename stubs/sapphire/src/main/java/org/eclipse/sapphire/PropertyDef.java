/* Stand-in for Sapphire's PropertyDef: the metamodel of one property of an element type, with its annotations and metamodel services. */
package org.eclipse.sapphire;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

public abstract class PropertyDef
{
    private final ElementType type;
    private final String name;
    private final PropertyDef base;
    private Field field;
    private List<Object> metamodelServices;

    public PropertyDef( final ElementType type, final String name )
    {
        this.type = type;
        this.name = name;
        this.base = null;
    }

    public PropertyDef( final ElementType type, final PropertyDef base )
    {
        this.type = type;
        this.name = base.name;
        this.base = base;
    }

    public String name()
    {
        return this.name;
    }

    synchronized Field field()
    {
        if( this.field == null )
        {
            final Class<?> cl = this.type.getModelElementClass();
            for( Field f : cl.getDeclaredFields() )
            {
                if( Modifier.isStatic( f.getModifiers() ) && PropertyDef.class.isAssignableFrom( f.getType() ) )
                {
                    try
                    {
                        f.setAccessible( true );
                        if( f.get( null ) == this )
                        {
                            this.field = f;
                            break;
                        }
                    }
                    catch( IllegalAccessException e )
                    {
                        throw new IllegalStateException( e );
                    }
                }
            }
        }
        return this.field;
    }

    public <A extends Annotation> A getAnnotation( final Class<A> type )
    {
        final Field f = field();
        final A a = ( f == null ? null : f.getAnnotation( type ) );
        if( a == null && this.base != null )
        {
            return this.base.getAnnotation( type );
        }
        return a;
    }

    public boolean hasAnnotation( final Class<? extends Annotation> type )
    {
        return getAnnotation( type ) != null;
    }

    /**
     * The class of the property's content: @Type base (either annotation), else String for values.
     */
    public Class<?> getTypeClass()
    {
        final org.eclipse.sapphire.Type t1 = getAnnotation( org.eclipse.sapphire.Type.class );
        if( t1 != null )
        {
            return t1.base();
        }
        final org.eclipse.sapphire.modeling.annotations.Type t2 = getAnnotation( org.eclipse.sapphire.modeling.annotations.Type.class );
        if( t2 != null )
        {
            return t2.base();
        }
        return this instanceof ValueProperty ? String.class : Object.class;
    }

    Class<?>[] possibleTypes()
    {
        final org.eclipse.sapphire.Type t1 = getAnnotation( org.eclipse.sapphire.Type.class );
        if( t1 != null && t1.possible().length > 0 )
        {
            return t1.possible();
        }
        final org.eclipse.sapphire.modeling.annotations.Type t2 = getAnnotation( org.eclipse.sapphire.modeling.annotations.Type.class );
        if( t2 != null && t2.possible().length > 0 )
        {
            return t2.possible();
        }
        return new Class<?>[] { getTypeClass() };
    }

    public String getLabel()
    {
        final Label label = getAnnotation( Label.class );
        if( label != null )
        {
            return label.standard().replace( "&", "" );
        }
        return this.name.replaceAll( "([a-z])([A-Z])", "$1 $2" ).toLowerCase();
    }

    /**
     * The service classes named by @Service and @Services on the property (and its base).
     */
    List<Service> serviceAnnotations()
    {
        final List<Service> result = new ArrayList<>();
        collect( this, result );
        return result;
    }

    private static void collect( final PropertyDef def, final List<Service> result )
    {
        if( def.base != null )
        {
            collect( def.base, result );
        }
        final Field f = def.field();
        if( f == null )
        {
            return;
        }
        final Service s = f.getAnnotation( Service.class );
        if( s != null )
        {
            result.add( s );
        }
        final Services ss = f.getAnnotation( Services.class );
        if( ss != null )
        {
            for( Service x : ss.value() )
            {
                result.add( x );
            }
        }
    }

    /**
     * A new instance of the class a @Service names.
     */
    static Object create( final Service s )
    {
        try
        {
            return s.impl().getDeclaredConstructor().newInstance();
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalStateException( "Cannot create service " + s.impl().getName(), e );
        }
    }

    /**
     * A metamodel service: one of the property's services with metamodel context, or the built-in
     * conversion service.
     */
    public synchronized <S> S service( final Class<S> serviceType )
    {
        // Only services named by @Service or @Services with metamodel context, plus one conversion
        // service, are found here, and they are created once and kept. Sapphire also supplies
        // services contributed through its extension system.
        if( this.metamodelServices == null )
        {
            this.metamodelServices = new ArrayList<>();
            for( Service s : serviceAnnotations() )
            {
                if( s.context() == Service.Context.METAMODEL )
                {
                    final Object service = create( s );
                    if( service instanceof org.eclipse.sapphire.services.Service )
                    {
                        ( (org.eclipse.sapphire.services.Service) service ).initService( null, null, this );
                    }
                    this.metamodelServices.add( service );
                }
            }
            final MasterConversionService conversion = new MasterConversionService();
            conversion.initService( null, null, this );
            this.metamodelServices.add( conversion );
        }
        for( Object s : this.metamodelServices )
        {
            if( serviceType.isInstance( s ) )
            {
                return serviceType.cast( s );
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return this.type.getSimpleName() + "." + this.name;
    }
}
