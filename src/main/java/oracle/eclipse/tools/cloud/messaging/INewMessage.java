/*
 * Sapphire model for the form that sends a text message through a messaging service: the service
 * is a transient property set in code, and the required message text is edited as a long string.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.Required;

/**
 * Send Message to a Topic
 */

public interface INewMessage extends Element
{
	ElementType TYPE = new ElementType( INewMessage.class );
    
	/**
	 * Messaging service for this instance
	 */
	
	@Type( base = MessagingServiceDesc.class ) 
	TransientProperty PROP_MESSAGING_SERVICE = new TransientProperty( TYPE, "MessagingService" ); 

	Transient<MessagingServiceDesc> getMessagingService(); 
	void setMessagingService(MessagingServiceDesc value); 
	
	/**
	 * Message text
	 */
	
    @Required
    @Label( standard = "message" )
    @LongString
    ValueProperty PROP_MESSAGE = new ValueProperty( TYPE, "Message" ); 

    /**
     * LongString makes the editor a multi-line text field, so the message text may contain line
     * breaks.
     */
    Value<String> getMessage(); 
    
    void setMessage(String message);    
}
