/*
 * Wraps the durable subscriptions of one messaging service as remote data. The folder supplies the
 * service. read fetches the subscriptions only for an admin user and wraps each one as a child of
 * that folder. The folder is kept so that callers can walk back to it.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.messaging.client.DurableSubscription;
import oracle.eclipse.tools.cloud.RemoteData;

public class DurableSubscribers extends RemoteData<List<MessagingDurableSubscriber>>
{
	private MessagingDurableSubscriberFolder durableFolder;
	
	public DurableSubscribers( MessagingDurableSubscriberFolder durableFolder )
	{
		// The label is built from the service name, so the folder's service must already be set
		// when this object is created.
		super( "Cloud Durable Subscribers: " + durableFolder.messagingService().getName() );
		this.durableFolder = durableFolder;
	}

	@Override
	protected List<MessagingDurableSubscriber> read() throws Exception 
	{
		List<MessagingDurableSubscriber> messagingSubscribers = new ArrayList<MessagingDurableSubscriber>();
		
		// A non-admin user gets an empty list without a remote call, the same result as a service
		// with no subscriptions.
		if( durableFolder.messagingService().isAdminUser()  )
		{
			List<DurableSubscription> subscribers = durableFolder.messagingService().getDurableSubscribers();
		
			for( DurableSubscription subscriber : subscribers )
			{
				MessagingDurableSubscriber messagingSubscriber = new MessagingDurableSubscriber( durableFolder, subscriber );
		
				messagingSubscribers.add( messagingSubscriber );
			}
			
			return messagingSubscribers;
		}
		return messagingSubscribers;
	}
	
	public MessagingDurableSubscriberFolder messagingDurableSubscriberFolder()
	{
		return this.durableFolder;
	}

}
