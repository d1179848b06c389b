/*
 * Queue variant of INewDestination that keeps the inherited name property and its validator but
 * labels it "queue name" with its own mnemonic.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Create Queue
 */

public interface INewQueue extends INewDestination
{
	ElementType TYPE = new ElementType( INewQueue.class );
	
    /**
     * Destination name
     */
	
	@Label( standard = "queue &name" )
	ValueProperty PROP_NAME = new ValueProperty( TYPE, INewDestination.PROP_NAME );
}
