/*
 * Validates the name of a new push listener. It first applies the shared character rules. It then
 * checks that no listener with the same name already exists on the enclosing listener's messaging
 * service. The service's listener list is fetched on demand, and a fetch failure is reported as an
 * error status.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.List;

import oracle.cloud.messaging.MessagingException;
import oracle.eclipse.tools.cloud.messaging.IMessagePushListener;
import oracle.eclipse.tools.cloud.messaging.MessagingPushListener;
import oracle.eclipse.tools.cloud.messaging.MessagingPushListeners;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;

public class MessagePushListenerNameValidator extends MessagingNameValidator
{
    @Override
    protected Status compute()
    {
        // The character check runs first, so a name with illegal characters is rejected before the
        // listener list is fetched from the service.
        final Status st = super.compute();
        if( ! st.ok() )
        {
            return st;
        }
        
        final Value<String> obj = context( Value.of( String.class ) );
        final String name = obj.content();

        try
        {
            // A null name skips the existence check and the method returns OK.
            if( name != null )
            {
                final IMessagePushListener listener = context( IMessagePushListener.class );
                final MessagingServiceDesc msgService =
                                            listener.getMessagingService().content();
                // check if the push listener by this new name already exists
                final MessagingPushListeners listeners = msgService.getListeners();
                // The listener list is fetched only when the service does not yet have it
                // available. After that, repeated validations read the list it already holds.
                if( ! listeners.available() )
                {
                    listeners.fetch( false, null );
                }
                final List<MessagingPushListener> msgListeners =
                            listeners.content();
                for( MessagingPushListener msgListener : msgListeners )
                {
                    // The match is exact and case-sensitive. Entering "orders" when a listener
                    // named "orders" exists gives the listenerAlreadyExists message with "orders"
                    // inserted.
                    if( name.equals( msgListener.name() ) )
                    {
                        final String msg = NLS.bind(
                                    Resources.listenerAlreadyExists, name );
                        return Status.createErrorStatus( msg );
                    }
                }
            }
        }
        catch( MessagingException me )
        {
            // A MessagingException from fetching or reading the listeners becomes an error status
            // carrying that exception.
            return Status.createErrorStatus( me );
        }
        
        return Status.createOkStatus();
    }
    
    /**
     * NLS loads listenerAlreadyExists from the properties bundle named after
     * MessagePushListenerNameValidator when this class is first loaded.
     */
    private static final class Resources extends NLS
    {
        public static String listenerAlreadyExists;
        
        static
        {
            initializeMessages( MessagePushListenerNameValidator.class.getName(), 
                                                    Resources.class );
        }
    }
}
