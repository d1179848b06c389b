/*
 * Offers as possible values the names of all members of the storage service held in the manifest
 * element's StorageService property. When no service is set, the set stays empty and no container
 * names are suggested.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.PossibleValuesService;

/**
 * The value service for the container missing support view and wizard pages.
 * 
 */
public class ContainerValueProvider extends PossibleValuesService
{
    protected void compute( final Set<String> values )
    {
        final IManifestObjectProperties manifest = context( IManifestObjectProperties.class );
        
        StorageServiceDesc storageSvc = manifest.getStorageService().content();
        
        if( storageSvc != null )
        {
            // The raw double cast treats every member as a ResourceFacade so that its name can be
            // read.
            for( ResourceFacade container : (List<ResourceFacade>) (List) storageSvc.members().content() )
            {
                values.add( container.name() );
            }
        }
    }
}
