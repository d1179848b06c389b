/*
 * Shared Sapphire model for creating a queue or topic. It carries the target messaging service as
 * a transient property, plus a required name checked by DestinationNameValidator. INewQueue and
 * INewTopic extend it only to relabel that name.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.DestinationNameValidator;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Create Queue or Topic
 */

public interface INewDestination extends Element
{
	ElementType TYPE = new ElementType( INewDestination.class );
	
	/**
	 * Messaging service for this instance
	 */
	
	@Type( base = MessagingServiceDesc.class ) 
	TransientProperty PROP_MESSAGING_SERVICE = new TransientProperty( TYPE, "MessagingService" ); 

	Transient<MessagingServiceDesc> getMessagingService(); 
	void setMessagingService(MessagingServiceDesc value); 
	
    /**
     * Destination name
     */
	
	@Required 
	@Service( impl = DestinationNameValidator.class )
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

	/**
	 * The Value can be empty until the user types a name, in which case the Required annotation
	 * reports it.
	 */
	Value<String> getName(); 
	void setName( String value );	
}
