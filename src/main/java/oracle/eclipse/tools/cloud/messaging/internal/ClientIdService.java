/*
 * Supplies the possible values for a client ID property by listing the client IDs of the durable
 * subscribers known to the messaging service of the enclosing push listener. The subscriber list
 * is fetched only when it is not yet available, and each subscriber adds its client ID to the set.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.cloud.messaging.DurableSubscribers;
import oracle.eclipse.tools.cloud.messaging.IMessagePushListener;
import oracle.eclipse.tools.cloud.messaging.MessagingDurableSubscriber;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;

import org.eclipse.sapphire.PossibleValuesService;

public class ClientIdService extends PossibleValuesService
{
    @Override
    protected void compute( final Set<String> values )
    {
        final IMessagePushListener msgPushListener = context( IMessagePushListener.class );
        final MessagingServiceDesc msgService = msgPushListener.getMessagingService().content();
        final DurableSubscribers subscribers =  msgService.getSubscribers();
        // Fetch only when the subscriber list has not been loaded, so later recomputes use the
        // list already held by the service description.
        if( ! subscribers.available() )
        {
            subscribers.fetch( false, null );
        }
        final List<MessagingDurableSubscriber> msgSubscribers = 
                                    subscribers.content();
        for( MessagingDurableSubscriber sub : msgSubscribers )
        {
            // The target is a set, so several subscribers that share one client ID produce a
            // single possible value.
            values.add( sub.clientID() );
        }
    }
}
