/*
 * Creates a durable subscription on a topic through JMS. It reads the subscription name, client ID
 * and topic name from the model, opens a connection from the service's connection factory and
 * registers a durable subscriber. The connection is always closed in the finally block, and JMS or
 * messaging failures are returned as error statuses.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.MessagingService;
import oracle.eclipse.tools.cloud.messaging.INewDurableSubscription;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

public class DurableSubscriptionMethods
{
    public static Status execute( final INewDurableSubscription durable,
                                            final ProgressMonitor monitor )
    {
        // The name is read with toString() while the client ID and topic name use content(); all
        // three are captured before any connection work starts.
        final String name = durable.getName().toString();
        final String clientId = durable.getClientId().content();
        final String topicName = durable.getTopicName().content();
        
        Connection conn = null;
        try
        {
            final MessagingServiceDesc msgService =
                                                durable.getMessagingService().content();
            final MessagingService ms = msgService.getMessagingService();
            final ConnectionFactory cf = ms.getConnectionFactory();
            conn = cf.createConnection();
            // JMS requires the client ID to be set right after the connection is created, before
            // any other use. A durable subscription is identified by this client ID together with
            // the subscription name.
            conn.setClientID( clientId );
            conn.start();
        
            Session session = conn.createSession( false, javax.jms.Session.AUTO_ACKNOWLEDGE );
            Topic topic = session.createTopic( topicName );
            // message consumer MC
            session.createDurableSubscriber( topic, name );
            return Status.createOkStatus();
        }
        catch( JMSException je )
        {
            return Status.createErrorStatus( je );
        }
        catch( MessagingException me )
        {
            return Status.createErrorStatus( me );
        }
        finally
        {
            // The connection is closed on both the success path and the error paths. If close()
            // throws, the error status returned here replaces whatever status the try block
            // returned.
            try
            {
                if( conn != null )
                {
                    conn.close();
                }
            }
            catch( Exception jmsex )
            {
               return Status.createErrorStatus( jmsex );
            }
        }
    }
}
