/*
 * Wraps one queue's SDK properties as an element of a messaging folder; its name is taken from the
 * properties fetched when the list was read.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.QueueProperties;

/**
 * A queue of a messaging service.
 */
public class MessagingServiceQueue extends MessagingElement
{
    private final QueueProperties queue;

    public MessagingServiceQueue( final MessagingFolder folder, final QueueProperties queue )
    {
        super( folder );
        this.queue = queue;
    }

    @Override
    public String name() throws MessagingException
    {
        return this.queue.getName();
    }
}
