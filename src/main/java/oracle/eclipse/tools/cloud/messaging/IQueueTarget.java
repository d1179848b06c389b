/*
 * Queue choice for the target of a push listener, labelled "queue" in the type picker. Its
 * required name has both QueueNameService and MessagePushListenerValidator attached, so the name
 * gets the queue name service and the listener check together.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.MessagePushListenerValidator;
import oracle.eclipse.tools.cloud.messaging.internal.QueueNameService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

/**
 * Queue Target 
 */

@Label( standard = "queue" )
public interface IQueueTarget extends IPushUri
{	
	
	ElementType TYPE = new ElementType( IQueueTarget.class );
	
	/**
	 * Services groups both services on one property, since Service is not placed twice on the same
	 * declaration.
	 */
	@Services(
			 {
				@Service( impl = QueueNameService.class ),
				@Service( impl = MessagePushListenerValidator.class )
				} ) 
	@Label( standard = "na&me" ) 
	@Required 
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

	Value<String> getName(); 
	
	void setName(String name); 
}
