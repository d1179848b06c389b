/*
 * Folder node for a service's push listeners; it creates its MessagingPushListeners once in the
 * constructor, passing itself, and then hands out that same object.
 */
package oracle.eclipse.tools.cloud.messaging;

public class MessagingPushListenerFolder extends MessagingFolder 
{
	private MessagingPushListeners listeners; 
	
	public MessagingPushListenerFolder(MessagingServiceDesc msgService)
	{
		super(msgService);
		this.listeners = new MessagingPushListeners(this);
	}

	
	public MessagingPushListeners messagingPushListeners()
	{
		return this.listeners;
	}
}
