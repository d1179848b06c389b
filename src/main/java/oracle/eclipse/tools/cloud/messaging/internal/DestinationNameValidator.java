/*
 * Validates the name of a new queue or topic. It first applies the shared character rules from the
 * parent validator. It then checks the name against the destinations that already exist on the
 * messaging service. Whether queues or topics are checked depends on whether the context holds a
 * new queue. A name that is already taken, or a failure while fetching the lists, becomes an error
 * status. Otherwise the status is OK.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.List;

import oracle.cloud.messaging.MessagingException;
import oracle.eclipse.tools.cloud.messaging.INewDestination;
import oracle.eclipse.tools.cloud.messaging.INewQueue;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceQueue;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceQueues;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceTopic;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceTopics;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;

public class DestinationNameValidator extends MessagingNameValidator
{
    @Override
    protected Status compute()
    {
        // Run the character check first, so a name with illegal characters is rejected without a
        // round trip to fetch the destination lists.
        final Status st = super.compute();
        if( ! st.ok() )
        {
            return st;
        }
        
        final Value<String> obj = context( Value.of( String.class ) );
        final String name = obj.content();

        try
        {
            // A null name (nothing entered yet) skips the existence checks and falls through to
            // the OK status.
            if( name != null )
            {
                final INewDestination newDestination = context( INewDestination.class );
                final MessagingServiceDesc msgService =
                                            newDestination.getMessagingService().content();
                final INewQueue newQueue = context( INewQueue.class );
                // The element is treated as a queue only if it can be seen as an INewQueue; any
                // other new destination is checked against the topic list.
                boolean createNewQueue = ( newQueue != null );

                if( createNewQueue )
                {
                    // check if the queue by this new name already exists
                    final MessagingServiceQueues queues = msgService.getQueues();
                    // The list is fetched on demand only when it is not yet available; a fetch
                    // failure surfaces as the MessagingException handled below.
                    if( ! queues.available() )
                    {
                        queues.fetch( false, null );
                    }
                    final List<MessagingServiceQueue> msgQueues = 
                                            queues.content();
                    for( MessagingServiceQueue queue : msgQueues )
                    {
                        // The comparison is exact and case-sensitive: "Orders" does not clash with
                        // an existing queue named "orders".
                        if( name.equals( queue.name() ) )
                        {
                            final String msg = NLS.bind(
                                        Resources.queueAlreadyExists, name );
                            return Status.createErrorStatus( msg );
                        }
                    }
                }
                else
                {
                    // check if the topic by this new name already exists
                    final MessagingServiceTopics topics = msgService.getTopics();
                    if( ! topics.available() )
                    {
                        topics.fetch( false, null );
                    }
                    final List<MessagingServiceTopic> msgTopics =
                                    topics.content();
                    for( MessagingServiceTopic topic : msgTopics )
                    {
                        if( name.equals( topic.name() ) )
                        {
                            final String msg = NLS.bind(
                                        Resources.topicAlreadyExists, name );
                            return Status.createErrorStatus( msg );
                        }
                    }
                }
            }
        }
        catch( MessagingException me )
        {
            // A failure while fetching or reading the lists is shown as a validation error
            // carrying the exception, not as OK.
            return Status.createErrorStatus( me );
        }
        
        return Status.createOkStatus();
    }
    
    /**
     * NLS fills these static fields from the properties bundle named after
     * DestinationNameValidator when the class is first loaded.
     */
    private static final class Resources extends NLS
    {
        public static String queueAlreadyExists;
        public static String topicAlreadyExists;
        
        static
        {
            initializeMessages( DestinationNameValidator.class.getName(), Resources.class );
        }
    }
}
