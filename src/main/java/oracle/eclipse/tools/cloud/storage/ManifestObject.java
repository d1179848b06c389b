/*
 * Represents a storage object whose content is described by a manifest string of the form
 * "container/prefix", naming a segment container and a segment name prefix. Rename and copy within
 * one storage service do not move bytes. They create a new manifest object from those two segments
 * and the object's current custom metadata. Rename deletes the original only once creation returns
 * a non-null result, and copying to a container on another service is refused with an exception.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.Map;

import oracle.cloud.storage.model.Key;
import oracle.eclipse.tools.cloud.java.FolderFacade;
import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The object class for large file manifest
 */
@SuppressWarnings("restriction")
public class ManifestObject extends StorageObject
{
    /**
     * Null unless a manifest is supplied; rename and copy act only when it contains a slash.
     */
    private String objectManifest = null;

    /**
     * Constructor
     * 
     * @param parent - the object parent folder
     * @param key - the object key used by Oracle cloud service
     * @param name - the object name
     * @param modified - the object last modified date
     * @param type - the object type
     * @param manifest - the object manifest
     */
    public ManifestObject( FolderFacade parent, Key key, String name, String modified, String type, String manifest ) 
    {
        super(parent, key, name, modified, type);
        setObjectManifest(manifest);
    }

    /**
     * Get the object manifest
     * 
     * @return the object manifest
     */
    public String getObjectManifest() 
    {
        return objectManifest;
    }

    /**
     * Set the object manifest
     * 
     * @param objectManifest - the object manifest
     */
    public void setObjectManifest( String objectManifest ) 
    {
        this.objectManifest = objectManifest;
    }

    @Override
    protected void renameResource( String newName ) {
        // For a manifest "segs/big_" the split gives seg[0]="segs" (segment container) and
        // seg[1]="big_" (prefix); without a slash the rename does nothing.
        String manifest = getObjectManifest();
        if (manifest != null && manifest.contains( "/" )) {
            StorageContainer container = (StorageContainer)parent();
            String [] seg = manifest.split( "/", 2 );

            // Metadata is fetched from the service rather than taken from this object, so the new
            // object gets the current custom metadata.
            Key obj = container.getStorageService().getConnection().describeObject( container.name(), name() );
            Map<String, String> metaData = obj.getCustomMetadata();

            ResourceFacade newObject = container.createManifestObject( newName, null, seg[0], seg[1], metaData );

            // Deleting only after a non-null result leaves the original in place when creation
            // fails.
            if (newObject != null) {
                delete();
            }
        }
    }

    @Override
    protected void copyFile( FolderFacade destination, String name, IProgressMonitor monitor )
    {
        // Destinations that are not storage containers fall through to the ordinary StorageObject
        // copy.
        if (destination instanceof StorageContainer) {
            StorageContainer container = (StorageContainer)parent();
            StorageContainer targetContainer = (StorageContainer)destination;

            StorageServiceDesc targetStorageSvc = targetContainer.getStorageService();
            // Reference comparison: both containers must share the very same StorageServiceDesc
            // instance, because the manifest names its segment container only by plain name within
            // one service.
            if (targetStorageSvc == container.getStorageService()) {
                String manifest = getObjectManifest();
                if (manifest != null && manifest.contains( "/" )) {
                    String [] seg = manifest.split( "/", 2 );

                    Key obj = container.getStorageService().getConnection().describeObject( container.name(), name() );
                    Map<String, String> metaData = obj.getCustomMetadata();

                    // Unlike rename, the source is kept and the result of creation is not checked.
                    targetContainer.createManifestObject( name, null, seg[0], seg[1], metaData );
                }
            } else {
                throw new UnsupportedOperationException( "Copying Object Manifest across Oracle Cloud Storage service is not supported." );
            }
        } else {
            super.copyFile(destination, name, monitor);
        }
    }

    @Override
    public void delete()
    {
        super.delete();
    }
}
