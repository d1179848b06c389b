/*
 * Sapphire model for the form that defines a durable subscription on a topic. It collects a
 * subscription name checked by DurableSubscriptionNameValidator, a client ID, and a topic name
 * served by TopicNameService. Execution is handed to DurableSubscriptionMethods. The messaging
 * service it works on is inherited from IMessagingNewService.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.DurableSubscriptionMethods;
import oracle.eclipse.tools.cloud.messaging.internal.DurableSubscriptionNameValidator;
import oracle.eclipse.tools.cloud.messaging.internal.TopicNameService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Define Durable Subscription Source
 */

public interface INewDurableSubscription extends IMessagingNewService
{
	
    ElementType TYPE = new ElementType( INewDurableSubscription.class );
    
    /**
     *  Durable Subscription
     */
    
    @Label( standard = "&name" )
    @Required 
    @Service( impl = DurableSubscriptionNameValidator.class )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" ); 

    Value<String> getName(); 
    
    void setName(String name); 
    
    /**
     * Unlike the other two properties, the client ID has no service attached, so only the Required
     * check applies to it.
     */
    @Label( standard = "&client ID" ) 
    @Required 
    ValueProperty PROP_CLIENT_ID = new ValueProperty( TYPE, "ClientId" ); 

    Value<String> getClientId(); 
    
    void setClientId(String value); 
    
    
    /**
     * Topic name
     */
    @Label( standard = "&topic name" )
    @Required 
    @Service( impl = TopicNameService.class ) 
    ValueProperty PROP_TOPIC_NAME = new ValueProperty( TYPE, "TopicName" ); 

    Value<String> getTopicName(); 
    
    void setTopicName(String value);  
         
    /**
     * Sapphire routes this call to DurableSubscriptionMethods, which receives this element
     * together with the progress monitor.
     */
    @DelegateImplementation( DurableSubscriptionMethods.class )
	Status execute(ProgressMonitor monitor);
}
