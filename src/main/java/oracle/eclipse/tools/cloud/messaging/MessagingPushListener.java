/*
 * Tree element for one message push listener, wrapping the client-library object under its folder;
 * the listener's own name is what MessagingElement uses for equality.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.MessagePushListener;

public class MessagingPushListener extends MessagingElement 
{

	private MessagePushListener listener;

	public MessagingPushListener(
			MessagingPushListenerFolder folder,
			MessagePushListener listener) 
	{
		super(folder);
		this.listener = listener;
	}
	
	public MessagePushListener messagePushListener()
	{
		return this.listener;
	}

	@Override
	public String name() throws MessagingException 
	{
		return this.listener.getName();
	}

}
