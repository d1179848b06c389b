/*
 * Folder node for a service's durable subscriptions; it creates its DurableSubscribers once in the
 * constructor, passing itself, and then hands out that same object.
 */
package oracle.eclipse.tools.cloud.messaging;

public class MessagingDurableSubscriberFolder extends MessagingFolder
{

	private DurableSubscribers subscribers; 
	
	public MessagingDurableSubscriberFolder(MessagingServiceDesc msgService)
	{
		super(msgService);
		this.subscribers = new DurableSubscribers(this);
	}

	
	public DurableSubscribers durableSubscribers()
	{
		return this.subscribers;
	}
}
