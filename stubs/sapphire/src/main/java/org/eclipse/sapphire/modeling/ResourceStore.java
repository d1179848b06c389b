/* Stand-in for Sapphire's ResourceStore: where a resource's bytes live. */
package org.eclipse.sapphire.modeling;

public abstract class ResourceStore
{
    public abstract void save() throws ResourceStoreException;

    public <A> A adapt( final Class<A> adapterType )
    {
        return adapterType.isInstance( this ) ? adapterType.cast( this ) : null;
    }
}
