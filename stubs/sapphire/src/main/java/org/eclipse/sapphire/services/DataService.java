/* Stand-in for Sapphire's DataService: a service computing one result; refresh() recomputes and broadcasts when it changed. */
package org.eclipse.sapphire.services;

import java.util.Objects;

public abstract class DataService<T> extends Service
{
    private T data;
    private boolean known;

    protected abstract T compute();

    /**
     * The current result, computed afresh.
     */
    public T data()
    {
        final T d = compute();
        this.data = d;
        this.known = true;
        return d;
    }

    public void refresh()
    {
        if( disposed() )
        {
            return;
        }
        final T d = compute();
        final boolean changed = ! this.known || ! same( d, this.data );
        this.data = d;
        this.known = true;
        if( changed )
        {
            broadcast();
        }
    }

    boolean same( final T a, final T b )
    {
        return Objects.equals( a, b );
    }
}
