/*
 * Supplies the possible topic names for a new-service element from the topics of the messaging
 * service that element refers to. If the topic list is not yet available it is fetched first, and
 * then every topic name is added to the caller's set.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.List;
import java.util.Set;

import oracle.cloud.messaging.MessagingException;
import oracle.eclipse.tools.cloud.messaging.IMessagingNewService;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceTopic;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceTopics;

import org.eclipse.sapphire.PossibleValuesService;

public class TopicNameService extends PossibleValuesService {

	@Override
	protected void compute(Set<String> values) {
		IMessagingNewService newService = context(IMessagingNewService.class);
		
		try {
			MessagingServiceDesc msgService = newService.getMessagingService().content();
			MessagingServiceTopics topics = msgService.getTopics();
			// The fetch runs only when the topics report no available content, so a list that is
			// already loaded is read directly.
			if (!topics.available()) {
				topics.fetch(false, null);
			}
			
			
			List<MessagingServiceTopic> msgTopics = topics.content();
			for (MessagingServiceTopic msgTopic : msgTopics){
				values.add(msgTopic.name());
			}
			
		} catch (MessagingException e) {
			// A failure is only printed, and the set keeps whatever names were added before it,
			// possibly none.
			e.printStackTrace();
		}
	}

}
