/*
 * Folder node for a service's queues; it creates its MessagingServiceQueues once in the
 * constructor, passing itself, and then hands out that same object.
 */
package oracle.eclipse.tools.cloud.messaging;

public class MessagingQueueFolder extends MessagingFolder {

	private MessagingServiceQueues messagingQueues;
	
	public MessagingQueueFolder(MessagingServiceDesc msgService)
	{
		super(msgService);
		this.messagingQueues = new MessagingServiceQueues(this);
	}
	
	public MessagingServiceQueues messagingServiceQueues()
	{
		return this.messagingQueues;
	}

}
