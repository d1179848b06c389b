/*
 * Lists the two labelled choices for a cloud target: use an existing one or define a new one.
 */
package oracle.eclipse.tools.cloud;

import org.eclipse.sapphire.modeling.annotations.Label;

public enum CloudTargetOption 
{
    @Label(standard="use e&xisting Cloud target")
    USE_EXISTING, 
    
    @Label(standard="de&fine a new Cloud target")
    DEFINE
}
