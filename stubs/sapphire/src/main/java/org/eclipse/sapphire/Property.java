/* Stand-in for Sapphire's Property: one property of one element, with its listeners, services and validation. */
package org.eclipse.sapphire;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.services.Service;
import org.eclipse.sapphire.services.ValidationService;

public abstract class Property
{
    final ElementImpl owner;
    final PropertyDef def;
    private final ListenerContext listeners = new ListenerContext();
    final List<Service> services = new ArrayList<>();

    Property( final ElementImpl owner, final PropertyDef def )
    {
        this.owner = owner;
        this.def = def;
    }

    /**
     * Creates the property's @Service classes (instance context) and lets them attach their
     * listeners; their events refresh this property.
     */
    void initServices()
    {
        for( org.eclipse.sapphire.modeling.annotations.Service s : this.def.serviceAnnotations() )
        {
            if( s.context() == org.eclipse.sapphire.modeling.annotations.Service.Context.METAMODEL )
            {
                continue;
            }
            final Object o = PropertyDef.create( s );
            if( o instanceof Service )
            {
                this.services.add( (Service) o );
            }
        }
        for( Service service : new ArrayList<>( this.services ) )
        {
            try
            {
                service.initService( this.owner.proxy(), this, this.def );
            }
            catch( RuntimeException e )
            {
                e.printStackTrace();
            }
            service.attach( new Listener()
            {
                @Override
                public void handle( final Event event )
                {
                    refresh();
                }
            } );
        }
    }

    @SuppressWarnings( "unchecked" )
    public <T extends Element> T element()
    {
        return (T) this.owner.proxy();
    }

    public PropertyDef definition()
    {
        return this.def;
    }

    public String name()
    {
        return this.def.name();
    }

    public Resource resource()
    {
        return this.owner.resource();
    }

    public boolean attach( final Listener listener )
    {
        return this.listeners.attach( listener );
    }

    public boolean detach( final Listener listener )
    {
        return this.listeners.detach( listener );
    }

    void broadcast( final Event event )
    {
        this.listeners.broadcast( event );
        this.owner.propertyEvent( (PropertyEvent) event, name() );
    }

    public <S> S service( final Class<S> serviceType )
    {
        for( Service s : this.services )
        {
            if( serviceType.isInstance( s ) )
            {
                return serviceType.cast( s );
            }
        }
        return this.def.service( serviceType );
    }

    public <S> List<S> services( final Class<S> serviceType )
    {
        final List<S> result = new ArrayList<>();
        for( Service s : this.services )
        {
            if( serviceType.isInstance( s ) )
            {
                result.add( serviceType.cast( s ) );
            }
        }
        return result;
    }

    /**
     * Evaluates @Enablement in the context of the element; true without it.
     */
    public boolean enabled()
    {
        final Enablement e = this.def.getAnnotation( Enablement.class );
        if( e == null )
        {
            return true;
        }
        return Expr.truth( Expr.evaluate( e.expr(), this.owner ) );
    }

    public Status validation()
    {
        if( ! enabled() )
        {
            return Status.createOkStatus();
        }
        Status status = validateContent();
        for( ValidationService s : services( ValidationService.class ) )
        {
            status = worse( status, s.validation() );
        }
        return status;
    }

    abstract Status validateContent();

    static Status worse( final Status a, final Status b )
    {
        return b.severity().ordinal() > a.severity().ordinal() ? b : a;
    }

    /**
     * Re-reads what the property shows and tells the listeners when it changed.
     */
    public void refresh()
    {
    }

    public abstract boolean empty();

    public abstract void clear();

    abstract void copy( Property source );

    void dispose()
    {
        for( Service s : this.services )
        {
            s.dispose();
        }
    }

    @Override
    public String toString()
    {
        return this.def.name();
    }
}
