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

    @SafeVarargs
    public static <E> List<E> unmodifiable( final E... elements )
    {
        return Collections.unmodifiableList( new ArrayList<E>( java.util.Arrays.asList( elements ) ) );
    }

    public static <E> List<E> unmodifiable( final Collection<E> elements )
    {
        return Collections.unmodifiableList( new ArrayList<E>( elements ) );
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

    public int size()
    {
        return this.list.size();
    }

    public E get( final int index )
    {
        return this.list.get( index );
    }

    public List<E> result()
    {
        return Collections.unmodifiableList( new ArrayList<E>( this.list ) );
    }
}
