/* Stand-in for Sapphire's Transient: a property holding any object in memory only. */
package org.eclipse.sapphire;

import java.util.Objects;

import org.eclipse.sapphire.modeling.Status;

public final class Transient<T> extends Property
{
    private T content;

    Transient( final ElementImpl owner, final TransientProperty def )
    {
        super( owner, def );
    }

    public T content()
    {
        return this.content;
    }

    @SuppressWarnings( "unchecked" )
    public void write( final Object content )
    {
        if( ! Objects.equals( content, this.content ) )
        {
            this.content = (T) content;
            this.owner.refreshAfterWrite();
            broadcast( new PropertyContentEvent( this ) );
        }
    }

    @Override
    public boolean empty()
    {
        return this.content == null;
    }

    @Override
    public void clear()
    {
        write( null );
    }

    @Override
    void copy( final Property source )
    {
        this.content = ( (Transient<T>) source ).content;
    }

    @Override
    Status validateContent()
    {
        if( this.content == null && this.def.hasAnnotation( org.eclipse.sapphire.modeling.annotations.Required.class ) )
        {
            return Status.createErrorStatus( this.def.getLabel() + " must be specified" );
        }
        return Status.createOkStatus();
    }

    @Override
    public String toString()
    {
        return String.valueOf( this.content );
    }
}
