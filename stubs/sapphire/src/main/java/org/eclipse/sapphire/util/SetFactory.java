/* Stand-in for Sapphire's SetFactory: builds an unmodifiable, insertion-ordered set step by step. */
package org.eclipse.sapphire.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetFactory<E>
{
    private final Set<E> set = new LinkedHashSet<>();

    private SetFactory()
    {
    }

    public static <E> SetFactory<E> start()
    {
        return new SetFactory<E>();
    }

    public static <E> Set<E> unmodifiable( final Collection<E> elements )
    {
        return Collections.unmodifiableSet( new LinkedHashSet<E>( elements ) );
    }

    public SetFactory<E> add( final E element )
    {
        if( element != null )
        {
            this.set.add( element );
        }
        return this;
    }

    public SetFactory<E> add( final E[] elements )
    {
        for( E e : elements )
        {
            add( e );
        }
        return this;
    }

    public Set<E> result()
    {
        return Collections.unmodifiableSet( new LinkedHashSet<E>( this.set ) );
    }
}
