/*
 * Supplies possible values for a Sapphire property from a RemoteData. It lists the real values
 * once they are available, and otherwise shows a "Fetching..." or "Fetch Failed" placeholder. A
 * listener on the current RemoteData rebroadcasts on content or fetch-failure events, so the
 * values are computed again when data arrives.
 */
package oracle.eclipse.tools.cloud;

import java.util.Set;

import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.sapphire.services.PossibleValuesService;

public abstract class RemoteDataPossibleValuesService

    <T>

        extends PossibleValuesService
    
{
    @Text( "Fetching..." )
    private static LocalizableText fetching;

    @Text( "Fetch Failed" )
    private static LocalizableText fetchFailed;
    
    static
    {
        LocalizableText.init( RemoteDataPossibleValuesService.class );
    }

    protected abstract RemoteData<T> remote();
    
    private final Listener listener = new Listener()
    {
        public void handle( final Event event ) 
        {
            // Only content changes and fetch failures affect the value list, so other events are
            // ignored.
            if( event instanceof RemoteData.ContentEvent ||
                event instanceof RemoteData.FetchFailedEvent )
            {
                broadcast();
            }
        }
    };

    private RemoteData<T> previous;
    
    @Override
    protected final void compute( final Set<String> values )
    {
        final RemoteData<T> rd = remote();
        
        // remote() may return a different object between calls, so the listener is moved to the
        // current one.
        if( rd != this.previous )
        {
            if( this.previous != null )
            {
                this.previous.detach( this.listener );
            }
            
            if( rd != null )
            {
                rd.attach( this.listener );
            }
            
            this.previous = rd;
        }
        
        if( rd != null )
        {
            if( rd.available() )
            {
                compute( rd, values );
            }
            else if( rd.fetchFailed() )
            {
                values.add( fetchFailed.text() );
            }
            else
            {
                // The forked fetch lets compute return at once; its ContentEvent or
                // FetchFailedEvent later triggers a recompute.
                values.add( fetching.text() );
                rd.fetch( true );
            }
        }
    }
    
    protected abstract void compute( final RemoteData<T> rd,
                                     final Set<String> values );
    
    @Override
    public void dispose()
    {
        super.dispose();
        
        if( this.previous != null )
        {
            this.previous.detach( this.listener );
            this.previous = null;
        }
    }
    
}
