/*
 * Remote list of a service's message push listeners. read returns an empty list for a non-admin
 * user. Otherwise it wraps each listener from the service as a child of the folder. The service is
 * taken from the folder once, in the constructor.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.MessagePushListener;
import oracle.eclipse.tools.cloud.RemoteData;

public class MessagingPushListeners extends RemoteData<List<MessagingPushListener>>
{

	private MessagingServiceDesc msgService;
	private MessagingPushListenerFolder listenerFolder;
	
	public MessagingPushListeners(MessagingPushListenerFolder listenerFolder)
	{
		super( "Message push listeners: " + listenerFolder.messagingService().getName() );
		this.listenerFolder = listenerFolder;
		// The folder's service is read here, so the folder must already hold its service when this
		// object is built.
		this.msgService = this.listenerFolder.messagingService();
	}
	
	public MessagingServiceDesc messagingService()
	{
		return this.msgService;
	}
	
	public MessagingPushListenerFolder messagingPushListenerFolder()
	{
		return this.listenerFolder;
	}

	@Override
	protected List<MessagingPushListener> read() throws Exception 
	{
		List<MessagingPushListener> messagingListeners = new ArrayList<MessagingPushListener>();
		try
		{
			// A non-admin user gets an empty list without any remote call.
			if( msgService.isAdminUser() == false )
			{
				return messagingListeners;
			}
			
			List<MessagePushListener> listeners = msgService.getMessagePushListeners();
			
			for( MessagePushListener listener : listeners )
			{
				MessagingPushListener messagingListener = new MessagingPushListener( this.listenerFolder, listener );
		
				messagingListeners.add( messagingListener );
			}
		}
		catch( MessagingException ms )
		{
			// The exception is rethrown unchanged, so a MessagingException reaches the caller of
			// read as it would without the catch.
			throw ms;
		}
		
		return messagingListeners;
	}
	
	

}
