/* Stand-in for Sapphire's ElementList: the child elements of a list property, kept in step with the list binding. */
package org.eclipse.sapphire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.sapphire.modeling.Status;

/**
 * This stub offers no moveUp, moveDown or swap, which Sapphire's ElementList has for reordering;
 * here order changes only through insert at a position and remove.
 */
public final class ElementList<T extends Element> extends Property implements List<T>
{
    private List<T> elements;

    ElementList( final ElementImpl owner, final ListProperty def )
    {
        super( owner, def );
    }

    private ListPropertyBinding binding()
    {
        final PropertyBinding b = this.owner.binding( this );
        return b instanceof ListPropertyBinding ? (ListPropertyBinding) b : null;
    }

    private List<T> elements()
    {
        if( this.elements == null )
        {
            sync();
        }
        return this.elements;
    }

    /**
     * Matches the binding's resources to elements: an element stays with its resource, new
     * resources get new elements.
     */
    @SuppressWarnings( "unchecked" )
    private boolean sync()
    {
        final Map<Resource,T> old = new IdentityHashMap<>();
        if( this.elements != null )
        {
            for( T e : this.elements )
            {
                old.put( e.resource(), e );
            }
        }
        final List<T> result = new ArrayList<>();
        final ListPropertyBinding b = binding();
        if( b != null )
        {
            for( Resource r : b.read() )
            {
                T e = old.remove( r );
                if( e == null )
                {
                    e = (T) b.type( r ).instantiate( this, r );
                }
                result.add( e );
            }
        }
        for( T e : old.values() )
        {
            e.dispose();
        }
        final boolean changed = this.elements == null || ! result.equals( this.elements );
        this.elements = result;
        return changed;
    }

    public T insert()
    {
        return insert( ElementType.read( this.def.getTypeClass() ) );
    }

    public <C extends T> C insert( final ElementType type )
    {
        return insert( type, size() );
    }

    @SuppressWarnings( "unchecked" )
    public <C extends T> C insert( final ElementType type, final int position )
    {
        final ListPropertyBinding b = binding();
        final Resource r = b.insert( type, position );
        elements();
        final C element = (C) type.instantiate( this, r );
        this.elements.add( Math.min( position, this.elements.size() ), element );
        sync();
        this.owner.refreshAfterWrite();
        broadcast( new PropertyContentEvent( this ) );
        return element;
    }

    @Override
    public boolean remove( final Object element )
    {
        if( ! elements().contains( element ) )
        {
            return false;
        }
        final Element e = (Element) element;
        binding().remove( e.resource() );
        this.elements.remove( e );
        e.dispose();
        sync();
        this.owner.refreshAfterWrite();
        broadcast( new PropertyContentEvent( this ) );
        return true;
    }

    @Override
    public T remove( final int index )
    {
        final T e = get( index );
        remove( e );
        return e;
    }

    @Override
    public void refresh()
    {
        if( this.elements != null && sync() )
        {
            broadcast( new PropertyContentEvent( this ) );
        }
        if( this.elements != null )
        {
            for( T e : this.elements )
            {
                e.refresh();
            }
        }
        super.refresh();
    }

    @Override
    Status validateContent()
    {
        Status status = Status.createOkStatus();
        final Length length = this.def.getAnnotation( Length.class );
        if( length != null && ( size() < length.min() || size() > length.max() ) )
        {
            // A list longer than the @Length maximum also gets this "at least" message in the
            // stub, whereas Sapphire reports too few and too many items with separate messages.
            status = Status.createErrorStatus( "The " + this.def.getLabel() + " list must have at least " + length.min() + " item(s)" );
        }
        for( T e : elements() )
        {
            status = worse( status, e.validation() );
        }
        return status;
    }

    @Override
    public boolean empty()
    {
        return elements().isEmpty();
    }

    @Override
    public void clear()
    {
        for( T e : new ArrayList<>( elements() ) )
        {
            remove( e );
        }
    }

    @Override
    void copy( final Property source )
    {
        if( source == this )
        {
            return;
        }
        clear();
        for( Element e : (ElementList<?>) source )
        {
            final Element copy = insert( e.type() );
            copy.copy( e );
        }
    }

    @Override
    void dispose()
    {
        if( this.elements != null )
        {
            for( T e : this.elements )
            {
                e.dispose();
            }
        }
        super.dispose();
    }

    public int size()
    {
        return elements().size();
    }

    public boolean isEmpty()
    {
        return elements().isEmpty();
    }

    public T get( final int index )
    {
        return elements().get( index );
    }

    public boolean contains( final Object o )
    {
        return elements().contains( o );
    }

    public int indexOf( final Object o )
    {
        return elements().indexOf( o );
    }

    public int lastIndexOf( final Object o )
    {
        return elements().lastIndexOf( o );
    }

    public Iterator<T> iterator()
    {
        return Collections.unmodifiableList( new ArrayList<>( elements() ) ).iterator();
    }

    public ListIterator<T> listIterator()
    {
        return Collections.unmodifiableList( new ArrayList<>( elements() ) ).listIterator();
    }

    public ListIterator<T> listIterator( final int index )
    {
        return Collections.unmodifiableList( new ArrayList<>( elements() ) ).listIterator( index );
    }

    public List<T> subList( final int from, final int to )
    {
        return Collections.unmodifiableList( new ArrayList<>( elements() ) ).subList( from, to );
    }

    public Object[] toArray()
    {
        return elements().toArray();
    }

    public <A> A[] toArray( final A[] a )
    {
        return elements().toArray( a );
    }

    public boolean containsAll( final Collection<?> c )
    {
        return elements().containsAll( c );
    }

    public boolean removeAll( final Collection<?> c )
    {
        boolean changed = false;
        for( Object o : c )
        {
            changed |= remove( o );
        }
        return changed;
    }

    public boolean add( final T e )
    {
        throw new UnsupportedOperationException();
    }

    public void add( final int index, final T e )
    {
        throw new UnsupportedOperationException();
    }

    public boolean addAll( final Collection<? extends T> c )
    {
        throw new UnsupportedOperationException();
    }

    public boolean addAll( final int index, final Collection<? extends T> c )
    {
        throw new UnsupportedOperationException();
    }

    public boolean retainAll( final Collection<?> c )
    {
        throw new UnsupportedOperationException();
    }

    public T set( final int index, final T e )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals( final Object obj )
    {
        return this == obj;
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode( this );
    }

    @Override
    public String toString()
    {
        return elements().toString();
    }
}
