/*
 * Represents one messaging service instance of a cloud connection and builds, on first request, a
 * folder for each kind of content: queues, topics, push listeners and durable subscriptions. The
 * lists of queues, push listeners and subscribers are reached through their folders. The topic
 * list is built here next to its folder. Every list reads through getMessagingService, which
 * builds an SDK service from the REST URL and the profile's user and password. The folder getters
 * share this object's lock, so concurrent callers get the same folder. dispose releases only the
 * lists whose folders were already made.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.util.List;
import java.util.Map;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.DurableSubscription;
import oracle.cloud.messaging.client.MessagePushListener;
import oracle.cloud.messaging.client.MessagingService;
import oracle.cloud.messaging.client.MessagingServiceCredentials;
import oracle.cloud.messaging.client.MessagingServiceFactory;
import oracle.cloud.messaging.client.MessagingServiceNamespace;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.sapphire.ImageData;

/**
 * Describes a messaging service: it hands out the folders of its queues, topics, push listeners
 * and durable subscriptions, each of which lists its members from the service.
 */
public class MessagingServiceDesc extends CloudService
{
    /**
     * Icon for an activated service; getImage picks the inactive one below when isActivated is
     * false.
     */
    public static final ImageData IMG_MESSAGING_SERVICE = ImageData.readFromClassLoader(
            MessagingServiceDesc.class, "images/MessagingService.png" ).required();
    public static final ImageData IMG_MESSAGING_SERVICE_INACTIVE = ImageData.readFromClassLoader(
            MessagingServiceDesc.class, "images/MessagingServiceInactive.png" ).required();

    /**
     * Each folder field stays null until its getter first runs, and is never reset afterwards.
     */
    private MessagingQueueFolder queueFolder;
    private MessagingFolder topicFolder;
    /**
     * Set only together with topicFolder in getTopicFolder, so it is null exactly when topicFolder
     * is null.
     */
    private MessagingServiceTopics topics;
    private MessagingPushListenerFolder listenerFolder;
    private MessagingDurableSubscriberFolder subscriberFolder;

    public MessagingServiceDesc( final CloudConnection connection, final String name, final Map<String, String> urls )
    {
        super( connection, name, urls );
    }

    @Override
    public ImageData getImage()
    {
        return isActivated() ? IMG_MESSAGING_SERVICE : IMG_MESSAGING_SERVICE_INACTIVE;
    }

    @Override
    public String getTypeLabel()
    {
        return "Messaging";
    }

    @Override
    public int getCategory()
    {
        return 90;
    }

    /**
     * Lazily creates the folder under this object's lock, so two threads asking at once still
     * share one instance.
     */
    public synchronized MessagingQueueFolder getQueueFolder()
    {
        if( this.queueFolder == null )
        {
            this.queueFolder = new MessagingQueueFolder( this );
        }
        return this.queueFolder;
    }

    public synchronized MessagingFolder getTopicFolder()
    {
        if( this.topicFolder == null )
        {
            this.topicFolder = new MessagingFolder( this );
            // The topic list wraps the folder just made; both are assigned inside the same locked
            // block.
            this.topics = new MessagingServiceTopics( this.topicFolder );
        }
        return this.topicFolder;
    }

    public synchronized MessagingPushListenerFolder getPushListenerFolder()
    {
        if( this.listenerFolder == null )
        {
            this.listenerFolder = new MessagingPushListenerFolder( this );
        }
        return this.listenerFolder;
    }

    public synchronized MessagingDurableSubscriberFolder getDurableSubscriberFolder()
    {
        if( this.subscriberFolder == null )
        {
            this.subscriberFolder = new MessagingDurableSubscriberFolder( this );
        }
        return this.subscriberFolder;
    }

    /**
     * Not synchronized itself; getQueueFolder takes the lock while the folder is created.
     */
    public MessagingServiceQueues getQueues()
    {
        return getQueueFolder().messagingServiceQueues();
    }

    /**
     * Calls getTopicFolder only to make sure topics exists; the nested synchronized call is
     * allowed because Java monitors are reentrant.
     */
    public synchronized MessagingServiceTopics getTopics()
    {
        getTopicFolder();
        return this.topics;
    }

    public MessagingPushListeners getListeners()
    {
        return getPushListenerFolder().messagingPushListeners();
    }

    public DurableSubscribers getSubscribers()
    {
        return getDurableSubscriberFolder().durableSubscribers();
    }

    /**
     * Each call builds a new SDK service and asks it afresh; a MessagingException goes to the
     * caller.
     */
    public List<MessagePushListener> getMessagePushListeners() throws MessagingException
    {
        return getMessagingService().listMessagePushListeners();
    }

    public List<DurableSubscription> getDurableSubscribers() throws MessagingException
    {
        return getMessagingService().listDurableSubscriptions();
    }

    /**
     * The client SDK's service for this service's REST end point and the profile's credentials.
     */
    public MessagingService getMessagingService()
    {
        // The profile's user and password are read on every call, so an edited profile is used the
        // next time a list is read.
        return MessagingServiceFactory.getInstance().getMessagingService(
                new MessagingServiceNamespace( getServiceUrl() ),
                new MessagingServiceCredentials( getUser(), getPassword() ) );
    }

    public String getServiceUrl()
    {
        return getRestUrl();
    }

    public String getIdentityDomain()
    {
        // Read from the profile at each call rather than kept in a field.
        return connection().profile().getIdentityDomain().content();
    }

    public String getUser()
    {
        return connection().profile().getUser().content();
    }

    public String getPassword()
    {
        return connection().profile().getPassword().content();
    }

    /**
     * Checks the fields directly rather than calling the getters, which would create folders only
     * to dispose them; the superclass is disposed last.
     */
    @Override
    public synchronized void dispose()
    {
        if( this.queueFolder != null )
        {
            this.queueFolder.messagingServiceQueues().dispose();
        }
        // The topic list is checked rather than topicFolder, since the list is what holds remote
        // data.
        if( this.topics != null )
        {
            this.topics.dispose();
        }
        if( this.listenerFolder != null )
        {
            this.listenerFolder.messagingPushListeners().dispose();
        }
        if( this.subscriberFolder != null )
        {
            this.subscriberFolder.durableSubscribers().dispose();
        }
        super.dispose();
    }
}
