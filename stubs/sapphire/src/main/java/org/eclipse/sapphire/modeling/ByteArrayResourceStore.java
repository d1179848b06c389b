/* Stand-in for Sapphire's ByteArrayResourceStore: a store holding its contents as bytes. */
package org.eclipse.sapphire.modeling;

public class ByteArrayResourceStore extends ResourceStore
{
    private byte[] contents = new byte[ 0 ];

    public byte[] getContents()
    {
        return this.contents;
    }

    public void setContents( final byte[] contents )
    {
        this.contents = contents;
    }

    @Override
    public void save() throws ResourceStoreException
    {
    }
}
