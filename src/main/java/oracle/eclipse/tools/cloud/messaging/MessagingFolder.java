/*
 * Holds the messaging service that one group of elements belongs to; subclasses add the remote
 * list they show, and elements reach the service through it.
 */
package oracle.eclipse.tools.cloud.messaging;

public class MessagingFolder 
{

	private MessagingServiceDesc msgService;
	
	public MessagingFolder(MessagingServiceDesc msgService)
	{
		this.msgService = msgService;
	}
	
	public MessagingServiceDesc messagingService()
	{
		return this.msgService;
	}
	
}
