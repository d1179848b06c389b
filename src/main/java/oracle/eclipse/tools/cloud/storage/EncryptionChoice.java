package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "" )
public enum EncryptionChoice
{
    /**
     * Do not encrypt the object.
     */
    @Label( standard = "do not encrypt object" )
    DO_NOT_ENCRYPT_OBJECTS,
    
    /**
     * Encrypt the object.
     */
    @Label( standard = "encrypt objects" )
    ENCRYPT_OBJECTS
}
