/*
 * Queue choice for a push listener source: it reuses the required name from ISource and attaches
 * QueueNameService to it, and it is one of the possible Source types in IMessagePushListener.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.QueueNameService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Define Queue source
 */

public interface IQueue extends ISource
{
    ElementType TYPE = new ElementType( IQueue.class );
    
    /**
     * Queue name
     */
    @Service ( impl = QueueNameService.class )
    ValueProperty PROP_NAME = new ValueProperty( TYPE, ISource.PROP_NAME ); 
    
}
