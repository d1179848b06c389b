/*
 * Common base type for push listener targets; it declares no properties of its own.
 */
package oracle.eclipse.tools.cloud.messaging;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;

public interface IPushUri extends Element
{
	ElementType TYPE = new ElementType( IPushUri.class );
    	
}
