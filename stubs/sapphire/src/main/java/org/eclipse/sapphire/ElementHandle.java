/* Stand-in for Sapphire's ElementHandle: the (optional) child element of an element property. */
package org.eclipse.sapphire;

import org.eclipse.sapphire.modeling.ElementPropertyBinding;
import org.eclipse.sapphire.modeling.Status;

public final class ElementHandle<T extends Element> extends Property
{
    private T element;

    ElementHandle( final ElementImpl owner, final ElementProperty def )
    {
        super( owner, def );
    }

    private ElementPropertyBinding binding()
    {
        return (ElementPropertyBinding) this.owner.binding( this );
    }

    public T content()
    {
        return content( this.def instanceof ImpliedElementProperty );
    }

    public T content( final boolean force )
    {
        return content( force, (ElementType) null );
    }

    public <C extends T> C content( final boolean force, final Class<C> type )
    {
        return content( force, ElementType.read( type ) );
    }

    @SuppressWarnings( "unchecked" )
    public <C extends T> C content( final boolean force, final ElementType type )
    {
        final ElementPropertyBinding b = binding();
        Resource r = b.read();
        if( this.element != null && ( r != this.element.resource() || ( type != null && this.element.type() != type ) ) )
        {
            if( r == this.element.resource() && type != null )
            {
                b.remove();
                r = null;
            }
            this.element.dispose();
            this.element = null;
        }
        if( this.element == null )
        {
            if( r == null && force )
            {
                final ElementType t = type != null ? type : ElementType.read( this.def.possibleTypes()[ 0 ] );
                r = b.create( t );
                this.element = (T) t.instantiate( this, r );
                this.owner.refreshAfterWrite();
                broadcast( new PropertyContentEvent( this ) );
            }
            else if( r != null )
            {
                this.element = (T) b.type( r ).instantiate( this, r );
            }
        }
        return (C) this.element;
    }

    @Override
    public boolean empty()
    {
        return content( false ) == null;
    }

    @Override
    public void clear()
    {
        if( this.def instanceof ImpliedElementProperty )
        {
            final T e = content();
            for( Property p : e.properties() )
            {
                p.clear();
            }
            return;
        }
        if( content( false ) != null )
        {
            binding().remove();
            this.element.dispose();
            this.element = null;
            this.owner.refreshAfterWrite();
            broadcast( new PropertyContentEvent( this ) );
        }
    }

    @Override
    void copy( final Property source )
    {
        final Element s = ( (ElementHandle<?>) source ).content( false );
        if( s != null )
        {
            content( true, s.type() ).copy( s );
        }
        else if( ! ( this.def instanceof ImpliedElementProperty ) )
        {
            clear();
        }
    }

    @Override
    Status validateContent()
    {
        final Element e = content( false );
        if( e == null )
        {
            if( this.def.hasAnnotation( org.eclipse.sapphire.modeling.annotations.Required.class ) )
            {
                return Status.createErrorStatus( this.def.getLabel() + " must be specified" );
            }
            return Status.createOkStatus();
        }
        return e.validation();
    }

    @Override
    public void refresh()
    {
        if( this.element != null )
        {
            this.element.refresh();
        }
        super.refresh();
    }

    @Override
    void dispose()
    {
        if( this.element != null )
        {
            this.element.dispose();
        }
        super.dispose();
    }
}
