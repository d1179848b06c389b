/* Stand-in for Sapphire's MasterConversionService: converts between a value's text and its typed content (String, Boolean, Integer, enums by @EnumSerialization, dates by @Serialization, classes with a String constructor such as Path, FileName, Version). */
package org.eclipse.sapphire;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.services.Service;

public class MasterConversionService extends Service
{
    /**
     * Converts an object to text (the only target asked for), through the serialization of the
     * property this service belongs to.
     */
    @SuppressWarnings( "unchecked" )
    public <T> T convert( final Object object, final Class<T> type )
    {
        // The type argument is ignored here. The result is always the text of the object, cast to
        // T. Sapphire's MasterConversionService instead hands the object to the conversion
        // services that can produce the requested type.
        return object == null ? null : (T) toText( object, context( PropertyDef.class ) );
    }

    static String toText( final Object value, final PropertyDef def )
    {
        if( value instanceof String )
        {
            return (String) value;
        }
        if( value instanceof Enum )
        {
            final Enum<?> e = (Enum<?>) value;
            try
            {
                final Field f = e.getDeclaringClass().getField( e.name() );
                final EnumSerialization s = f.getAnnotation( EnumSerialization.class );
                return s != null ? s.primary() : e.name();
            }
            catch( NoSuchFieldException x )
            {
                return e.name();
            }
        }
        if( value instanceof Date && def != null )
        {
            final Serialization s = def.getAnnotation( Serialization.class );
            if( s != null )
            {
                return new SimpleDateFormat( s.primary() ).format( (Date) value );
            }
        }
        return value.toString();
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    static Object fromText( final String text, final Class<?> type, final PropertyDef def )
    {
        try
        {
            if( type == String.class || type == Object.class )
            {
                return text;
            }
            final String t = text.trim();
            if( type == Boolean.class )
            {
                if( t.equalsIgnoreCase( "true" ) )
                {
                    return Boolean.TRUE;
                }
                return t.equalsIgnoreCase( "false" ) ? Boolean.FALSE : null;
            }
            if( type == Integer.class )
            {
                return Integer.valueOf( t );
            }
            if( type.isEnum() )
            {
                for( Object c : type.getEnumConstants() )
                {
                    final Enum e = (Enum) c;
                    final EnumSerialization s = type.getField( e.name() ).getAnnotation( EnumSerialization.class );
                    if( s != null ? s.primary().equalsIgnoreCase( t ) : e.name().equalsIgnoreCase( t ) )
                    {
                        return e;
                    }
                }
                for( Object c : type.getEnumConstants() )
                {
                    if( ( (Enum) c ).name().equalsIgnoreCase( t ) )
                    {
                        return c;
                    }
                }
                return null;
            }
            if( type == Date.class )
            {
                try
                {
                    return new SimpleDateFormat( def.getAnnotation( Serialization.class ).primary() ).parse( t );
                }
                catch( ParseException e )
                {
                    return null;
                }
            }
            final Constructor<?> c = type.getConstructor( String.class );
            return c.newInstance( t );
        }
        catch( Exception e )
        {
            return null;
        }
    }
}
