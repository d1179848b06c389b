/* Stand-in for Sapphire's org.eclipse.sapphire.services.Service: a helper attached to a property or element, with a context and listeners. */
package org.eclipse.sapphire.services;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.ListenerContext;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyDef;

public abstract class Service
{
    private Element element;
    private Property property;
    private PropertyDef definition;
    private final ListenerContext listeners = new ListenerContext();
    private boolean disposed;

    /**
     * Called by the model engine once the service is attached; runs init().
     */
    public final void initService( final Element element, final Property property, final PropertyDef definition )
    {
        this.element = element;
        this.property = property;
        this.definition = definition;
        init();
    }

    protected void init()
    {
    }

    /**
     * The nearest object of the given type in the service's context: the property, its
     * definition, the element or one of the element's ancestors.
     */
    public <T> T context( final Class<T> type )
    {
        if( this.property != null && type.isInstance( this.property ) )
        {
            return type.cast( this.property );
        }
        if( this.definition != null && type.isInstance( this.definition ) )
        {
            return type.cast( this.definition );
        }
        if( this.element != null )
        {
            return this.element.nearest( type );
        }
        return null;
    }

    public boolean attach( final Listener listener )
    {
        return this.listeners.attach( listener );
    }

    public boolean detach( final Listener listener )
    {
        return this.listeners.detach( listener );
    }

    protected void broadcast( final Event event )
    {
        this.listeners.broadcast( event );
    }

    protected void broadcast()
    {
        broadcast( new ServiceEvent() );
    }

    public boolean disposed()
    {
        return this.disposed;
    }

    public void dispose()
    {
        this.disposed = true;
    }
}
