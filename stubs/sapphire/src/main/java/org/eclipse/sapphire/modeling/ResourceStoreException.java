/* Stand-in for Sapphire's ResourceStoreException: failure to read or write a resource store. */
package org.eclipse.sapphire.modeling;

public class ResourceStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ResourceStoreException()
    {
    }

    public ResourceStoreException( final String message )
    {
        super( message );
    }

    public ResourceStoreException( final Throwable cause )
    {
        super( cause );
    }

    public ResourceStoreException( final String message, final Throwable cause )
    {
        super( message, cause );
    }
}
