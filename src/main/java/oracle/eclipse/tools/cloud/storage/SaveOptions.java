/*
 * Lists where a save applies, at service, container or object level, or not at all; the labels
 * give display text.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="")
public enum SaveOptions 
{
    @Label(standard="service")
    SERVICE,
    
    @Label(standard="container")
    CONTAINER,
    
    @Label(standard="object")
    OBJECT,
    
    @Label(standard="Don't save")
    DONTSAVE
}
