/*
 * Validates the name entered for a new manifest object. The name must first pass the general
 * StorageContainer.validate rules. It must then contain no '-' or '_' after its first character.
 * When both segment container and prefix are set, it must also not match any existing object in
 * that segment container.
 */
package oracle.eclipse.tools.cloud.storage;

import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.FileName;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

/**
 * The name validation service for manifest object
 */
@SuppressWarnings("restriction")
public class ManifestObjectNameValidationService extends ValidationService 
{
    @Override
    protected Status compute() 
    {
        IManifestObjectProperties config = context( IManifestObjectProperties.class );
        FileName fn = config.getManifestName().content();
        
        if (fn != null) {
            String fullname = fn.full();

            Status ret = StorageContainer.validate( fullname );
            if (!ret.ok()) {
                return ret;
            } else {
                // These are the separators the prefix providers use to cut a segment prefix from
                // an object name; for example "big_1" or "a-b" is rejected here.
                if (fullname.indexOf( '-' ) > 0 || fullname.indexOf( '_' ) > 0) {
                    return Status.createErrorStatus( "Invalid character in name: " + fullname );
                }

                String segContainer = config.getSegmentContainer().content();
                String prefix = config.getPrefix().content();

                if (segContainer != null && prefix != null) {
                    StorageServiceDesc storageService = config.getStorageService().content();
                    if (storageService == null) {
                        return Status.createOkStatus();
                    }
                    StorageContainer container = storageService.member( segContainer );
                    // Walks the live member list of the segment container; the comparison is an
                    // exact, case-sensitive name match.
                    for (ResourceFacade res : container.members().content()) {
                        if (res.name().equals(fullname)) {
                            return Status.createErrorStatus( "Object already exists: " + fullname );
                        }
                    }
                }
            }
        }

        return Status.createOkStatus();
    }
}
