/*
 * An immutable Set view over a group of RemoteData objects, built from varargs or a collection.
 */
package oracle.eclipse.tools.cloud;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.sapphire.util.SetFactory;

public final class RemoteDataSet extends AbstractSet<RemoteData<?>>
{
    private final Set<RemoteData<?>> base;
    
    public RemoteDataSet( final RemoteData<?>... data )
    {
        this.base = SetFactory.<RemoteData<?>>start()
            .add( data )
            .result();
    }

    public RemoteDataSet( final Collection<RemoteData<?>> collection )
    {
        // Modifications go through AbstractSet, and the base set here is unmodifiable.
        this.base = SetFactory.unmodifiable( collection );
    }
    
    @Override
    public Iterator<RemoteData<?>> iterator()
    {
        return this.base.iterator();
    }

    @Override
    public int size()
    {
        return this.base.size();
    }
}
