package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * ACL access types.
 * 
 */
public enum AccessType
{
    /**
     * Users in the group have read only access.
     */
    @Label( standard = "Read Only" )
    READ,
    
    /**
     * Users in the group have write access.
     */
    @Label( standard = "Write" )
    WRITE,
            
    /**
     * Users in the group have read/write access.
     */
    @Label( standard = "Read and Write" )
    READWRITE;
}
