/*
 * Declares the Sapphire model element for a durable subscription source. It reuses the name
 * property of ISource but attaches its own name service, and adds a required client ID that has a
 * service of its own.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.ClientIdService;
import oracle.eclipse.tools.cloud.messaging.internal.DurableSubscriptionNameService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Durable subscription source: a subscription of a client to a topic
 */

@Label( standard = "durable subscription" )
public interface TheDurableSubscription extends ISource
{
    /**
     * Element type that the property constants below are bound to.
     */
    ElementType TYPE = new ElementType( TheDurableSubscription.class );

    /**
     * Subscription name
     */
    @Service( impl = DurableSubscriptionNameService.class )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, ISource.PROP_NAME );

    /**
     * The ampersand marks the label's mnemonic letter; Required makes an empty client ID a
     * validation problem.
     */
    @Label( standard = "&client ID" )
    @Required
    @Service( impl = ClientIdService.class )
    ValueProperty PROP_CLIENT_ID = new ValueProperty( TYPE, "ClientId" );

    Value<String> getClientId();

    void setClientId( String value );
}
