/*
 * Creates a push listener on the messaging service through its REST API. execute calls
 * createListener and turns an HttpException into an error status with a parsed message.
 * createListener builds the endpoint URL from the service URL and listener name. It works out the
 * source kind (queue, topic or durable subscription) and the target kind (queue, topic or push
 * URL), then passes them to a MessagingRestClient built from the service credentials.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.cloud.messaging.PushMedium;
import oracle.cloud.messaging.PushURI;
import oracle.cloud.messaging.PushURL;
import oracle.cloud.messaging.client.Medium;
import oracle.cloud.messaging.client.MediumType;
import oracle.eclipse.tools.cloud.java.internal.HttpException;
import oracle.eclipse.tools.cloud.messaging.ExceptionParser;
import oracle.eclipse.tools.cloud.messaging.HttpHeader;
import oracle.eclipse.tools.cloud.messaging.IMessagePushListener;
import oracle.eclipse.tools.cloud.messaging.IPushUri;
import oracle.eclipse.tools.cloud.messaging.IQueue;
import oracle.eclipse.tools.cloud.messaging.IQueueTarget;
import oracle.eclipse.tools.cloud.messaging.ISource;
import oracle.eclipse.tools.cloud.messaging.ITopic;
import oracle.eclipse.tools.cloud.messaging.ITopicTarget;
import oracle.eclipse.tools.cloud.messaging.MessagingRestClient;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.messaging.MethodType;
import oracle.eclipse.tools.cloud.messaging.TheDurableSubscription;
import oracle.eclipse.tools.cloud.messaging.ThePushUrl;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

public class MessagePushListenerMethods
{
    /**
     * This is the entry point for the create action. The monitor is accepted but not used. Only
     * HttpException is turned into a status here; any other exception propagates to the caller.
     */
    public static Status execute( final IMessagePushListener msgPushListener,
                                                final ProgressMonitor monitor )
    {
        try
        {
            createListener( msgPushListener );
        }
        catch( HttpException he )
        {
            // ExceptionParser extracts a readable message from the HTTP failure, so the user sees
            // that message rather than the raw exception.
            return Status.createErrorStatus( ExceptionParser.parseExceptionMessage( he ) );
        }
        
        return Status.createOkStatus();
    }
    
    private static PushURI getTarget( final IMessagePushListener msgPushListener ) throws MalformedURLException
    {
        final IPushUri target = msgPushListener.getTarget().content();
        
        // If it's a push URL, create a push URL
        if( target instanceof ThePushUrl )
        {
            final ThePushUrl pushUrl = (ThePushUrl) target;
            final String urlStr = pushUrl.getUrl().content();
            final PushURL purl = new PushURL( new URL( urlStr ) );
            purl.addHeader( "Content-Type", "text/xml" );
            
            if( pushUrl.getMethod().content() == MethodType.Post )
            {
                purl.setMethod( "POST" );
            }
            else
            {
                purl.setMethod( "PUT" );
            }
            
            final String user = pushUrl.getUser().content();
            final String password = pushUrl.getPassword().content();
            if( user != null )
            {
                purl.setAuthentication( user, password );
            }
            
            for( HttpHeader header : pushUrl.getHttpHeaders() )
            {
                purl.addHeader( header.getName().content(),
                                header.getValue().content() );
            }
            
            return purl;
        }
        
        // otherwise it's a queue, or a topic
        PushMedium pushMedium = null;
        Medium cloudTargetMedium = null;
        if( target instanceof IQueueTarget )
        {
            final IQueueTarget queue = (IQueueTarget) target;
            cloudTargetMedium = Medium.getMedium( MediumType.QUEUE, queue.getName().content() );
                
            pushMedium = PushMedium.getInstance( cloudTargetMedium );
        }
        else if( target instanceof ITopicTarget )
        {
            final ITopicTarget topic = (ITopicTarget) target;
            cloudTargetMedium = Medium.getMedium( MediumType.TOPIC, topic.getName().content() );
                
            pushMedium = PushMedium.getInstance( cloudTargetMedium );
        }
        
        return pushMedium;
    }
    
    private static boolean isSourceTargetSame( final IMessagePushListener listener )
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
    
    /**
     * All inputs are read from the model element at call time. The method assembles the endpoint
     * URL and the source and target descriptors, and makes a single REST call, which throws
     * HttpException on failure.
     */
    private static void createListener( final IMessagePushListener msgPushListener )
        throws HttpException
    {
        final MessagingServiceDesc msgServiceDesc = msgPushListener.getMessagingService().content();
        final String listenerName = msgPushListener.getName().content();
        // The identity domain and service URL come from the service description and are passed to
        // the REST call unchanged. The service URL must be non-null, because it seeds the
        // StringBuilder below.
        final String idDomain = msgServiceDesc.getIdentityDomain();
        final String baseUrl = msgServiceDesc.getServiceUrl();
        
        final StringBuilder buf = new StringBuilder( baseUrl );
        
        // A slash is added only when one is missing, so both "base" and "base/" become
        // "base/api/v1/listeners/". With listener name "orders" the final URL is
        // "base/api/v1/listeners/orders".
        if( ! baseUrl.endsWith( "/") )
        {
            buf.append( "/" );
        }
        buf.append( "api/v1/listeners/" );
        buf.append( listenerName );
        
        // The source fields start as null and stay null when the source matches none of the three
        // kinds below. They are then passed to the client as null.
        MessagingRestClient.SourceType srcType = null;
        String sourceName = null;
        final ISource source = msgPushListener.getSource().content();
        String clientId = null;
        
        // A queue or topic source needs only a type and a name. A durable subscription also needs
        // its client ID, so clientId is non-null only in that branch.
        if( source instanceof IQueue )
        {
            final IQueue queue = (IQueue) source;
            srcType = MessagingRestClient.SourceType.Queue;
            sourceName = queue.getName().content();
        }
        else if( source instanceof ITopic )
        {
            final ITopic topic = (ITopic) source;
            srcType = MessagingRestClient.SourceType.Topic;
            sourceName = topic.getName().content();
        }
        else if( source instanceof TheDurableSubscription )
        {
            final TheDurableSubscription durable = (TheDurableSubscription) source;
            srcType = MessagingRestClient.SourceType.DurableSubscription;
            // The subscription name and client ID together identify the durable subscription that
            // the listener consumes from.
            sourceName = durable.getName().content();
            clientId = durable.getClientId().content();
        }

        // msgUrl is filled only for a push URL target. For queue and topic targets it stays null,
        // and targetName carries the destination instead.
        MessagingRestClient.TargetType targetType = null;
        String targetName = null;
        MessagingPushUrl msgUrl = null;
        final IPushUri target = msgPushListener.getTarget().content();
        if( target instanceof IQueueTarget )
        {
            final IQueueTarget queue = (IQueueTarget) target;
            targetType = MessagingRestClient.TargetType.Queue;
            targetName = queue.getName().content();
        }
        else if( target instanceof ITopicTarget )
        {
            final ITopicTarget topic = (ITopicTarget) target;
            targetType = MessagingRestClient.TargetType.Topic;
            targetName = topic.getName().content();
        }
        else if( target instanceof ThePushUrl )
        {
            final ThePushUrl pushUrl = (ThePushUrl) target;
            targetType = MessagingRestClient.TargetType.PushUrl;
            
            // The push URL settings are copied into a MessagingPushUrl: the URL, HTTP method,
            // user, password and verification token.
            msgUrl = new MessagingPushUrl( pushUrl.getUrl().content() );
            msgUrl.setMethod( pushUrl.getMethod().content() );
            
            msgUrl.setUser( pushUrl.getUser().content() );
            msgUrl.setPassword( pushUrl.getPassword().content() );
            msgUrl.setVerificationToken( pushUrl.getVerificationToken().content() );
            
            // Each configured header is added with its name and value, in the order the model
            // lists them.
            for( HttpHeader header : pushUrl.getHttpHeaders() )
            {
                msgUrl.addHeader( header.getName().content(),
                                    header.getValue().content() );
            }
        }
        
        // A new client is built for each call, using the user and password held by the service
        // description.
        final MessagingRestClient client = client( msgServiceDesc );
        // The parameter order must match MessagingRestClient.createListener: endpoint URL,
        // identity domain, listener name, then source type, name and client ID, then target type,
        // name and push URL.
        client.createListener( buf.toString(),
                               idDomain,
                               listenerName,
                               srcType,
                               sourceName,
                               clientId,
                               targetType,
                               targetName,
                               msgUrl);
    }
    
    /**
     * Uses the user and password from the service description as given; no other state is kept
     * between calls.
     */
    private static MessagingRestClient client( final MessagingServiceDesc msgServiceDesc )
    {
        final MessagingRestClient client = new MessagingRestClient(
                                                         msgServiceDesc.getUser(),
                                                         msgServiceDesc.getPassword());
        return client;
    }
}
