/* Stand-in for Sapphire's LayeredListPropertyBinding: a list binding over a list of plain objects, one resource per object. */
package org.eclipse.sapphire;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class LayeredListPropertyBinding extends ListPropertyBinding
{
    private Map<Object,Resource> resources = new IdentityHashMap<>();

    @Override
    public final List<Resource> read()
    {
        final Map<Object,Resource> next = new IdentityHashMap<>();
        final List<Resource> result = new ArrayList<>();
        for( Object obj : readUnderlyingList() )
        {
            Resource r = this.resources.get( obj );
            if( r == null )
            {
                r = resource( obj );
            }
            next.put( obj, r );
            result.add( r );
        }
        this.resources = next;
        return result;
    }

    protected abstract List<?> readUnderlyingList();

    protected abstract Resource resource( Object obj );

    protected Object insertUnderlyingObject( final ElementType type, final int position )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Resource insert( final ElementType type, final int position )
    {
        final Object obj = insertUnderlyingObject( type, position );
        final Resource r = resource( obj );
        this.resources.put( obj, r );
        return r;
    }
}
