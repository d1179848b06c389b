/* Stand-in for Sapphire's MemoryResource: keeps an element's properties in memory. */
package org.eclipse.sapphire.modeling.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListPropertyBinding;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.modeling.ElementPropertyBinding;

public class MemoryResource extends Resource
{
    private final ElementType type;

    public MemoryResource( final ElementType type, final Resource parent )
    {
        super( parent );
        this.type = type;
    }

    public ElementType type()
    {
        return this.type;
    }

    /**
     * None: every property takes Resource's in-memory fallback binding.
     */
    @Override
    protected PropertyBinding createBinding( final Property property )
    {
        return null;
    }

    public static final class MemoryListBinding extends ListPropertyBinding
    {
        private final List<MemoryResource> list = new ArrayList<>();

        @Override
        public List<? extends Resource> read()
        {
            return new ArrayList<>( this.list );
        }

        @Override
        public Resource insert( final ElementType type, final int position )
        {
            final MemoryResource r = new MemoryResource( type, property().resource() );
            this.list.add( Math.min( position, this.list.size() ), r );
            return r;
        }

        @Override
        public void remove( final Resource resource )
        {
            this.list.remove( resource );
        }

        @Override
        public ElementType type( final Resource resource )
        {
            return ( (MemoryResource) resource ).type();
        }
    }

    public static final class MemoryElementBinding extends ElementPropertyBinding
    {
        private MemoryResource resource;

        @Override
        public Resource read()
        {
            return this.resource;
        }

        @Override
        public Resource create( final ElementType type )
        {
            this.resource = new MemoryResource( type, property().resource() );
            return this.resource;
        }

        @Override
        public void remove()
        {
            this.resource = null;
        }

        @Override
        public ElementType type( final Resource resource )
        {
            return ( (MemoryResource) resource ).type();
        }
    }
}
