/*
 * Topic choice for the target of a push listener, labelled "topic" in the type picker. Its
 * required name has both TopicNameService and MessagePushListenerValidator attached, so the name
 * gets the topic name service and the listener check together.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.MessagePushListenerValidator;
import oracle.eclipse.tools.cloud.messaging.internal.TopicNameService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

/**
 * Topic Target 
 */

@Label( standard = "topic" )
public interface ITopicTarget extends IPushUri
{	
	
	ElementType TYPE = new ElementType( ITopicTarget.class );
	
	/**
	 * Services groups both services on one property, since Service is not placed twice on the same
	 * declaration.
	 */
	@Services(
			 {
				@Service( impl = TopicNameService.class ),
				@Service( impl = MessagePushListenerValidator.class )
				} ) 
	@Label( standard = "na&me" ) 
	@Required 
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

	Value<String> getName();
	
	void setName(String name);
}
