/*
 * Topic choice for a push listener source: it reuses the required name from ISource and attaches
 * TopicNameService to it, and it is one of the possible Source types in IMessagePushListener.
 */
package oracle.eclipse.tools.cloud.messaging;

import oracle.eclipse.tools.cloud.messaging.internal.TopicNameService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * Define Topic source
 */

public interface ITopic extends ISource
{
	    ElementType TYPE = new ElementType( ITopic.class );
	    
	    /**
	     * Topic name
	     */
	    
	    @Service( impl = TopicNameService.class ) 
	    ValueProperty PROP_NAME = new ValueProperty( TYPE, ISource.PROP_NAME ); 
}
