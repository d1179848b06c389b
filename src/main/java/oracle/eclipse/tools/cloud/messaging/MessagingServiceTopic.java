/*
 * Wraps one topic's SDK properties as an element of a messaging folder; its name is taken from the
 * properties fetched when the list was read.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.TopicProperties;

/**
 * A topic of a messaging service.
 */
public class MessagingServiceTopic extends MessagingElement
{
    private final TopicProperties topic;

    public MessagingServiceTopic( final MessagingFolder folder, final TopicProperties topic )
    {
        super( folder );
        this.topic = topic;
    }

    @Override
    public String name() throws MessagingException
    {
        return this.topic.getName();
    }
}
