/* Stand-in for Sapphire's MutableReference: a holder for one value that can be set later. */
package org.eclipse.sapphire.util;

public final class MutableReference<T>
{
    private T value;

    public MutableReference()
    {
    }

    public T get()
    {
        return this.value;
    }

    public MutableReference<T> set( final T value )
    {
        this.value = value;
        return this;
    }
}
