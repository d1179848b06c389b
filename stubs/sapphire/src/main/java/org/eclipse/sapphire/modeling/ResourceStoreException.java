/* Stand-in for Sapphire's ResourceStoreException: failure to read or write a resource store. */
package org.eclipse.sapphire.modeling;

public class ResourceStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ResourceStoreException( final Throwable cause )
    {
        super( cause );
    }
}
