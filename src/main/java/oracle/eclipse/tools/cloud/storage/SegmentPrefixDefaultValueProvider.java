/*
 * Supplies the default segment prefix for a manifest object. It scans the chosen segment container
 * and takes the first unencrypted object whose name has '_' (or, failing that, '-') after its
 * first character. The default is that name up to and including the separator. A listener on the
 * segment container property triggers a recompute whenever the container changes. With no
 * container chosen, or no qualifying object, the default is an empty string.
 */
package oracle.eclipse.tools.cloud.storage;

import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;

public class SegmentPrefixDefaultValueProvider extends DefaultValueService 
{

    protected void initDefaultValueService()
    {
        Listener listener = new FilteredListener<PropertyContentEvent>()
        {
            @Override
            protected void handleTypedEvent( PropertyContentEvent event )
            {
                refresh();
            }
        };

        IManifestObjectProperties config = context( IManifestObjectProperties.class );
        // Without this listener the default would keep the prefix computed for the previous
        // container.
        config.getSegmentContainer().attach( listener );
    }

    @Override
    protected String compute() 
    {
        IManifestObjectProperties config = context( IManifestObjectProperties.class );
        String segContainer = config.getSegmentContainer().content();
        if (segContainer != null) {
            StorageServiceDesc storageService = config.getStorageService().content();
            if (storageService == null) {
                return "";
            }
            StorageContainer container = storageService.member( segContainer );
            for (ResourceFacade res : container.members().content()) {
                StorageObject obj = (StorageObject)res;
                String name = obj.name();
                // '_' is searched first: "big_0001" gives n=3 and "big_", and "a-b_c" gives n=3
                // and "a-b_".
                int n = name.indexOf( '_' );
                if (n < 0) {
                    n = name.indexOf( '-' );
                }
                if (n > 0) {
                    // Encrypted objects are skipped, and the first qualifying member in listing
                    // order decides the result.
                    if (!obj.isEncrypted()) {
                        return name.substring( 0, n + 1 );
                    }
                }
            }
        }
        return "";
    }
}
