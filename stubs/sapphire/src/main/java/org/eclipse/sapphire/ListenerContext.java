/* Stand-in for Sapphire's ListenerContext: a set of listeners that events are broadcast to. */
package org.eclipse.sapphire;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerContext
{
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public boolean attach( final Listener listener )
    {
        if( this.listeners.contains( listener ) )
        {
            return false;
        }
        this.listeners.add( listener );
        return true;
    }

    public boolean detach( final Listener listener )
    {
        return this.listeners.remove( listener );
    }

    public void broadcast( final Event event )
    {
        for( Listener listener : this.listeners )
        {
            try
            {
                listener.handle( event );
            }
            catch( RuntimeException e )
            {
                // This stub only prints a failing listener's exception to standard error and goes
                // on to the next listener, while Sapphire logs it through its logging service.
                e.printStackTrace();
            }
        }
    }
}
