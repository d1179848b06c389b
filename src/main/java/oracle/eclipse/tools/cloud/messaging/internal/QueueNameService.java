/*
 * Supplies the possible queue names for a push-listener element from the queues of the messaging
 * service that element refers to. If the queue list is not yet available it is fetched first, and
 * then every queue name is added to the caller's set.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.List;
import java.util.Set;

import oracle.cloud.messaging.MessagingException;
import oracle.eclipse.tools.cloud.messaging.IMessagePushListener;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceQueue;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceQueues;

import org.eclipse.sapphire.PossibleValuesService;

public class QueueNameService extends PossibleValuesService {

	@Override
	protected void compute(Set<String> values) {
		try {
			IMessagePushListener msgPushListener = context(IMessagePushListener.class);
			MessagingServiceDesc msgService = msgPushListener.getMessagingService().content();
			MessagingServiceQueues queues = msgService.getQueues();
			
			// The fetch runs only when the queues report no available content, so a list that is
			// already loaded is read as is.
			if (!queues.available()) {
				queues.fetch(false, null);
			}
			List<MessagingServiceQueue> msgQueues = queues.content();
			for (MessagingServiceQueue msgQueue : msgQueues){
				values.add(msgQueue.name());
			}
		}
		catch (MessagingException me){
			// A failed fetch is only printed, and the set keeps whatever names were added before
			// the failure, possibly none.
			me.printStackTrace();
		}		
	}
	
}
