/*
 * Topic variant of INewDestination that keeps the inherited name property and its validator but
 * labels it "topic name" with its own mnemonic.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Create Topic
 */

public interface INewTopic extends INewDestination
{
	ElementType TYPE = new ElementType( INewTopic.class );

    /**
     * Destination name
     */
	
	@Label( standard = "topic &name" )
	ValueProperty PROP_NAME = new ValueProperty( TYPE, INewDestination.PROP_NAME );
}
