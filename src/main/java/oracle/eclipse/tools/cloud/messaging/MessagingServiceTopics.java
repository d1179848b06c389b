/*
 * Lists the topics of the folder's messaging service as remote data labelled with the service
 * name, wrapping each topic's properties in a MessagingServiceTopic that belongs to the same
 * folder.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.messaging.client.TopicProperties;
import oracle.eclipse.tools.cloud.RemoteData;

/**
 * The topics of a messaging service.
 */
public class MessagingServiceTopics extends RemoteData<List<MessagingServiceTopic>>
{
    private final MessagingFolder folder;

    public MessagingServiceTopics( final MessagingFolder folder )
    {
        super( "Message topics: " + folder.messagingService().getName() );
        this.folder = folder;
    }

    public MessagingFolder messagingTopicFolder()
    {
        return this.folder;
    }

    @Override
    protected List<MessagingServiceTopic> read() throws Exception
    {
        final List<MessagingServiceTopic> topics = new ArrayList<MessagingServiceTopic>();
        // Every read builds a new SDK service through getMessagingService; any exception while
        // listing leaves read and goes to its caller.
        for( TopicProperties topic : this.folder.messagingService().getMessagingService().listTopicProperties( "" ) )
        {
            topics.add( new MessagingServiceTopic( this.folder, topic ) );
        }
        return topics;
    }
}
