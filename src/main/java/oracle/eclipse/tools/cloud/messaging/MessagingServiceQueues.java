/*
 * Lists the queues of the folder's messaging service as remote data labelled with the service
 * name, wrapping each queue's properties in a MessagingServiceQueue that belongs to the same
 * folder.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.messaging.client.QueueProperties;
import oracle.eclipse.tools.cloud.RemoteData;

/**
 * The queues of a messaging service.
 */
public class MessagingServiceQueues extends RemoteData<List<MessagingServiceQueue>>
{
    private final MessagingQueueFolder folder;

    public MessagingServiceQueues( final MessagingQueueFolder folder )
    {
        super( "Message queues: " + folder.messagingService().getName() );
        this.folder = folder;
    }

    public MessagingQueueFolder messagingQueueFolder()
    {
        return this.folder;
    }

    @Override
    protected List<MessagingServiceQueue> read() throws Exception
    {
        final List<MessagingServiceQueue> queues = new ArrayList<MessagingServiceQueue>();
        // Every read builds a new SDK service through getMessagingService; any exception while
        // listing leaves read and goes to its caller.
        for( QueueProperties queue : this.folder.messagingService().getMessagingService().listQueueProperties( "" ) )
        {
            queues.add( new MessagingServiceQueue( this.folder, queue ) );
        }
        return queues;
    }
}
