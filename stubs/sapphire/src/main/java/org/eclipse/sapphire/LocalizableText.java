/* Stand-in for Sapphire's LocalizableText: a message on a static field whose text comes from the field's @Text annotation. */
package org.eclipse.sapphire;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;

public final class LocalizableText
{
    private final String text;

    private LocalizableText( final String text )
    {
        this.text = text;
    }

    /**
     * Fills every static LocalizableText field of the class from its @Text annotation (or, with no
     * text given, from the field name).
     */
    public static void init( final Class<?> cl )
    {
        for( Field field : cl.getDeclaredFields() )
        {
            if( field.getType() == LocalizableText.class && Modifier.isStatic( field.getModifiers() ) )
            {
                final Text t = field.getAnnotation( Text.class );
                final String value = ( t != null && t.value().length() > 0 ) ? t.value() : field.getName();
                try
                {
                    field.setAccessible( true );
                    field.set( null, new LocalizableText( value ) );
                }
                catch( IllegalAccessException e )
                {
                    throw new IllegalStateException( e );
                }
            }
        }
    }

    public String text()
    {
        return this.text;
    }

    public String format( final Object... args )
    {
        return MessageFormat.format( this.text.replace( "'", "''" ), args );
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
