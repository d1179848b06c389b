/* Stand-in for Sapphire's Resource: where an element's properties are stored; hands out one binding per property. */
package org.eclipse.sapphire;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.sapphire.modeling.ResourceStoreException;

public abstract class Resource
{
    private final Resource parent;
    private Element element;
    private final Map<Property,PropertyBinding> bindings = new IdentityHashMap<>();

    protected Resource( final Resource parent )
    {
        this.parent = parent;
    }

    public void init( final Element element )
    {
        this.element = element;
    }

    public Element element()
    {
        return this.element;
    }

    public Resource parent()
    {
        return this.parent;
    }

    public final PropertyBinding binding( final Property property )
    {
        synchronized( this.bindings )
        {
            PropertyBinding b = this.bindings.get( property );
            if( b == null )
            {
                b = createBinding( property );
                if( b == null )
                {
                    // When createBinding gives null, this stub falls back to an in-memory binding,
                    // so an unbound property still reads and writes. Sapphire's Resource throws
                    // IllegalStateException instead.
                    b = fallbackBinding( property );
                }
                b.init( property );
                this.bindings.put( property, b );
            }
            return b;
        }
    }

    protected abstract PropertyBinding createBinding( Property property );

    /**
     * Keeps in memory what a resource does not bind itself.
     */
    static PropertyBinding fallbackBinding( final Property property )
    {
        if( property instanceof ElementList )
        {
            return new org.eclipse.sapphire.modeling.internal.MemoryResource.MemoryListBinding();
        }
        if( property instanceof ElementHandle )
        {
            return new org.eclipse.sapphire.modeling.internal.MemoryResource.MemoryElementBinding();
        }
        return new ValuePropertyBinding()
        {
            private String value;

            @Override
            public String read()
            {
                return this.value;
            }

            @Override
            public void write( final String value )
            {
                this.value = value;
            }
        };
    }

    /**
     * Saves the whole tree: by default through the parent resource.
     */
    public void save() throws ResourceStoreException
    {
        if( this.parent != null )
        {
            this.parent.save();
        }
    }

    public <A> A adapt( final Class<A> adapterType )
    {
        if( adapterType.isInstance( this ) )
        {
            return adapterType.cast( this );
        }
        return this.parent == null ? null : this.parent.adapt( adapterType );
    }

    public void dispose()
    {
    }
}
