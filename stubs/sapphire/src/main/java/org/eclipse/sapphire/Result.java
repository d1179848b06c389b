/* Stand-in for Sapphire's Result: a value or the failure that prevented it. */
package org.eclipse.sapphire;

public final class Result<T>
{
    private final T value;
    private final Throwable failure;

    private Result( final T value, final Throwable failure )
    {
        this.value = value;
        this.failure = failure;
    }

    public static <T> Result<T> success( final T value )
    {
        return new Result<T>( value, null );
    }

    public static <T> Result<T> failure( final Throwable failure )
    {
        return new Result<T>( null, failure );
    }

    public T required()
    {
        if( this.failure != null )
        {
            throw new IllegalStateException( this.failure.getMessage(), this.failure );
        }
        return this.value;
    }
}
