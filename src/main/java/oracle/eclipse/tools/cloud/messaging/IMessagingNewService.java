/*
 * Base for executable Sapphire models that create something on a messaging service; it carries
 * that service as a transient property, which holds the object in memory rather than as a stored
 * model value.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ExecutableElement;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;

public interface IMessagingNewService extends ExecutableElement
{
	ElementType TYPE = new ElementType( IMessagingNewService.class );

	@Type( base = MessagingServiceDesc.class ) 
	TransientProperty PROP_MESSAGING_SERVICE = new TransientProperty( TYPE, "MessagingService" ); 

	Transient<MessagingServiceDesc> getMessagingService(); 
	void setMessagingService(MessagingServiceDesc value); 
}
