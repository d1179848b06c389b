/* Stand-in for Sapphire's FilteredListener: passes on only events of the type named by its type argument. */
package org.eclipse.sapphire;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class FilteredListener<E extends Event> extends Listener
{
    private final Class<?> eventType;

    public FilteredListener()
    {
        Class<?> type = Event.class;
        Class<?> c = getClass();
        while( c != null && c.getSuperclass() != FilteredListener.class )
        {
            c = c.getSuperclass();
        }
        if( c != null )
        {
            final Type t = c.getGenericSuperclass();
            if( t instanceof ParameterizedType )
            {
                Type arg = ( (ParameterizedType) t ).getActualTypeArguments()[ 0 ];
                if( arg instanceof ParameterizedType )
                {
                    arg = ( (ParameterizedType) arg ).getRawType();
                }
                if( arg instanceof Class )
                {
                    type = (Class<?>) arg;
                }
            }
        }
        this.eventType = type;
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public final void handle( final Event event )
    {
        if( this.eventType.isInstance( event ) )
        {
            handleTypedEvent( (E) event );
        }
    }

    protected abstract void handleTypedEvent( E event );
}
