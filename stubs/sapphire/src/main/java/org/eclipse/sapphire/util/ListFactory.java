/* Stand-in for Sapphire's ListFactory: builds an unmodifiable list step by step. */
package org.eclipse.sapphire.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListFactory<E>
{
    private final List<E> list = new ArrayList<>();

    private ListFactory()
    {
    }

    public static <E> ListFactory<E> start()
    {
        return new ListFactory<E>();
    }

    public static <E> List<E> empty()
    {
        return Collections.emptyList();
    }

    public static <E> List<E> singleton( final E element )
    {
        return Collections.singletonList( element );
    }

    public ListFactory<E> add( final E element )
    {
        if( element != null )
        {
            this.list.add( element );
        }
        return this;
    }

    @SafeVarargs
    public final ListFactory<E> add( final E... elements )
    {
        for( E e : elements )
        {
            add( e );
        }
        return this;
    }

    public ListFactory<E> add( final Collection<? extends E> elements )
    {
        for( E e : elements )
        {
            add( e );
        }
        return this;
    }

    public List<E> result()
    {
        return Collections.unmodifiableList( new ArrayList<E>( this.list ) );
    }
}
