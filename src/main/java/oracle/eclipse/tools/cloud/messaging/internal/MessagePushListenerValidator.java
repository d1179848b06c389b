/*
 * Rejects a push listener whose source and target are the same destination: a queue source paired
 * with a queue target of the same name, or a topic source paired with a topic target of the same
 * name. A listener attached to the source name path reruns the validation when that name changes,
 * and dispose detaches it.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import oracle.eclipse.tools.cloud.messaging.IMessagePushListener;
import oracle.eclipse.tools.cloud.messaging.IPushUri;
import oracle.eclipse.tools.cloud.messaging.IQueue;
import oracle.eclipse.tools.cloud.messaging.IQueueTarget;
import oracle.eclipse.tools.cloud.messaging.ISource;
import oracle.eclipse.tools.cloud.messaging.ITopic;
import oracle.eclipse.tools.cloud.messaging.ITopicTarget;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class MessagePushListenerValidator extends ValidationService
{
    /**
     * Kept so that dispose can detach the same listener instance that init registered.
     */
    private Listener sourceListener;

    @Override
    protected void initValidationService()
    {
        // Any event on the watched path calls refresh, which reruns compute.
        this.sourceListener = new Listener()
        {
            @Override
            public void handle( Event event ) 
            {
                refresh();
            }
        };

        final IMessagePushListener listener = context( IMessagePushListener.class );
        // The "Source/Name" path means edits to the source's name trigger revalidation.
        listener.attach( this.sourceListener, "Source/Name" );
    }
    
    @Override
    protected Status compute()
    {
        final IMessagePushListener listener = context( IMessagePushListener.class );
        // Only this check is performed. The names themselves are checked by the name validators.
        if( isSourceTargetSame( listener ) )
        {
            return Status.createErrorStatus( Resources.sourceTargetSame );
        }
        return Status.createOkStatus();
    }
    
    /**
     * Same-destination requires the same kind and equal non-null names. For example, a queue
     * source "q1" with a queue target "q1" returns true. A queue source "q1" with a topic target
     * "q1" returns false, because no branch pairs those kinds. A durable subscription source
     * always returns false.
     */
    private boolean isSourceTargetSame( final IMessagePushListener listener )
    {
        final ISource source = listener.getSource().content();
        final IPushUri target = listener.getTarget().content();
        
        if( source instanceof IQueue )
        {
            final IQueue queue = (IQueue) source;
            if( target instanceof IQueueTarget )
            {
                final IQueueTarget targetQueue = (IQueueTarget) target;
                
                final String name1 = queue.getName().content();
                final String name2 = targetQueue.getName().content();
                // A null name on either side counts as not the same, so incomplete input does not
                // raise this error.
                if( name1 != null && name2 != null && name1.equals( name2 ) )
                {
                    return true;
                }
            }
        }
        else if( source instanceof ITopic )
        {
            final ITopic topic = (ITopic) source;
            if( target instanceof ITopicTarget )
            {
                final ITopicTarget targetTopic = (ITopicTarget) target;
                final String name1 = topic.getName().toString();
                final String name2 = targetTopic.getName().content();
                if( name1 != null && name2 != null && name1.equals( name2 ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dispose() 
    {
        final IMessagePushListener listener = context( IMessagePushListener.class );
        // The path string must match the one used in initValidationService for the detach to find
        // the listener.
        listener.detach( this.sourceListener, "Source/Name" );
    }

    /**
     * NLS fills sourceTargetSame from the properties bundle named after
     * MessagePushListenerValidator when this class loads.
     */
    private static final class Resources extends NLS
    {
        public static String sourceTargetSame;

        static
        {
            initializeMessages( MessagePushListenerValidator.class.getName(), 
                                                            Resources.class );
        }
    }
}
