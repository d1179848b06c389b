package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Storage encryption options.
 * 
 */
public enum EncryptionOptions
{
    /**
     * Encrypt.
     */
    @Label( standard = "Always encrypt" )
    ENCRYPT,
    
    /**
     * Do not encrypt.
     */
    @Label( standard = "Never encrypt" )
    DO_NOT_ENCRYPT,
    
    /**
     * Prompt.
     */
    @Label( standard = "Always ask" )
    ALWAYS_ASK
}
