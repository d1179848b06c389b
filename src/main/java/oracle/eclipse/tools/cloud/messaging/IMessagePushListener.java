/*
 * Sapphire model for the form that creates a message push listener on a messaging service. It
 * takes a validated name, a source that is a queue, topic or durable subscription, and a target
 * that is a queue, topic or push URL. Execution is handed to MessagePushListenerMethods. The
 * messaging service comes from the transient property inherited from IMessagingNewService.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.MessagePushListenerMethods;
import oracle.eclipse.tools.cloud.messaging.internal.MessagePushListenerNameValidator;

import org.eclipse.sapphire.ElementHandle;
import org.eclipse.sapphire.ElementProperty;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Create Message Listener Group
 */

public interface IMessagePushListener extends IMessagingNewService
{
	
    ElementType TYPE = new ElementType( IMessagePushListener.class );
    
    /**
     *  Listener group
     */
    
    @Label( standard = "&name" ) 
    @Required 
    @Service(impl = MessagePushListenerNameValidator.class )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

    Value<String> getName(); 
    
    void setName(String name); 
    
    
    /**
     *  Source
     */
    @Required
    @Type( base = ISource.class, possible =  { IQueue.class, ITopic.class, TheDurableSubscription.class } )
    ElementProperty PROP_SOURCE = new ElementProperty( TYPE, "Source" ); 

    /**
     * Holds whichever of the listed source types the user picked; for a queue or topic, the name
     * gets that type's own name service.
     */
    ElementHandle<ISource> getSource(); 
    
      
    /**
     *  Target
     */
    @Required
    @Type( base = IPushUri.class, possible =  { IQueueTarget.class, ITopicTarget.class, ThePushUrl.class } )
    ElementProperty PROP_TARGET = new ElementProperty( TYPE, "Target" ); 

    /**
     * Holds the chosen target; the queue and topic targets each also attach
     * MessagePushListenerValidator to their name.
     */
    ElementHandle<IPushUri> getTarget(); 

    /**
     * Execute
     */
	@DelegateImplementation( MessagePushListenerMethods.class )
	Status execute(ProgressMonitor monitor);
}
