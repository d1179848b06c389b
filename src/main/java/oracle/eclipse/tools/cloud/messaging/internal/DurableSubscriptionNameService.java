/*
 * Offers, as possible values, the names of the durable subscriptions that belong to the client ID
 * currently chosen on the enclosing durable subscription. A listener on the client ID property
 * triggers a refresh whenever that value changes, and dispose detaches it. Each compute loads the
 * service's subscriber list if needed and keeps the names whose client ID matches.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.List;
import java.util.Set;

import oracle.cloud.messaging.MessagingException;
import oracle.eclipse.tools.cloud.messaging.DurableSubscribers;
import oracle.eclipse.tools.cloud.messaging.IMessagePushListener;
import oracle.eclipse.tools.cloud.messaging.MessagingDurableSubscriber;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.messaging.TheDurableSubscription;

import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.sapphire.PropertyContentEvent;

public class DurableSubscriptionNameService extends PossibleValuesService
{
    /**
     * Held so that dispose can detach the same listener instance that init attached.
     */
    private Listener listener;
    
    @Override
    protected void initPossibleValuesService()
    {
        // any time the clientid changes trigger a refresh of the
        // content in this service
        
        listener = new FilteredListener<PropertyContentEvent>()
        {
            @Override
            protected void handleTypedEvent( PropertyContentEvent event )
            {
                refresh();
            }
        };
        TheDurableSubscription durable = context( TheDurableSubscription.class );
        // Attaching to the client ID property ties this service to the client ID, so choosing a
        // different one recomputes the name list.
        durable.getClientId().attach( listener );
    }

    @Override
    public void dispose()
    {
        // Detach only while the durable element is still alive. Clearing the field makes a second
        // dispose call skip the detach.
        if( listener != null && ! context( TheDurableSubscription.class ).disposed() )
        {
            context( TheDurableSubscription.class ).getClientId().detach( listener );
            listener = null;
        }
        super.dispose();
    }

    @Override
    protected void compute( final Set<String> values )
    {
        final IMessagePushListener msgPushListener = context( IMessagePushListener.class );
        
        try
        {
            final MessagingServiceDesc msgService =
                    msgPushListener.getMessagingService().content();
            final TheDurableSubscription durable = context( TheDurableSubscription.class );
            
            final String clientID = durable.getClientId().content();
            // With no client ID chosen, the set stays empty, so no subscription names are offered.
            if( clientID != null )
            {
                final DurableSubscribers durableSubscribers =  msgService.getSubscribers();
                if( ! durableSubscribers.available() )
                {
                    durableSubscribers.fetch( false, null );
                }
                final List<MessagingDurableSubscriber> subscribers = 
                                            durableSubscribers.content();
                for( MessagingDurableSubscriber subscriber : subscribers )
                {
                    // Only subscribers whose client ID equals the chosen one contribute names. For
                    // example, with client ID "c1", the subscribers (c1, sub1) and (c2, sub2)
                    // yield just "sub1".
                    if( subscriber.clientID().equals( durable.getClientId().content() ) )
                    {
                        values.add( subscriber.name() );
                    }
                }
            }
        }
        catch( MessagingException e )
        {
            // A messaging failure is printed and compute returns normally, leaving whatever names
            // were added before the failure.
            e.printStackTrace();
        }
    }
}
