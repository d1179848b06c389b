/*
 * Tree element for one durable subscription, wrapping the client-library object under its folder;
 * the name and client ID are read from that object, and the name is what MessagingElement uses for
 * equality.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.DurableSubscription;

public class MessagingDurableSubscriber extends MessagingElement {

	private DurableSubscription subscriber;

	public MessagingDurableSubscriber(
			MessagingDurableSubscriberFolder durableFolder,
			DurableSubscription subscriber) 
	{
		super(durableFolder);
		this.subscriber = subscriber;
	}
	
	public DurableSubscription durableSubscriber()
	{
		return this.subscriber;
	}

	@Override
	public String name() throws MessagingException 
	{
		return this.subscriber.getSubscriptionName();
	}
	
	public String clientID()
	{
		return this.subscriber.getClientID();
	}

	

}
