/*
 * Works out the default content type for a manifest object from its segment objects. It listens to
 * Prefix and SegmentContainer and recomputes whenever either changes. compute lists the segment
 * container, takes the first key in list order that starts with the prefix, and guesses a MIME
 * type from that key's name. In every other case it falls back to application/octet-stream.
 */
package oracle.eclipse.tools.cloud.storage;

import java.net.URLConnection;
import java.util.List;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.model.Key;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;

/**
 * The value service for the manifest content type.
 * 
 */
public class ContentTypeDefaultValueProvider extends DefaultValueService
{   
    protected void initDefaultValueService()
    {        
        // The listener is attached in init, so the default follows the user's edits to Prefix and
        // SegmentContainer without any further calls.
        final Listener listener = new FilteredListener<PropertyContentEvent>()
        {
            @Override
            protected void handleTypedEvent( final PropertyContentEvent event )
            {
                refresh();
            }
        };
        
        final IManifestObjectProperties config = context(IManifestObjectProperties.class);
        
        config.getPrefix().attach(listener);
        config.getSegmentContainer().attach(listener);
    }
    
    @Override
    protected String compute()
    {
        final IManifestObjectProperties config = context( IManifestObjectProperties.class );
        String segContainer = config.getSegmentContainer().content();
        String prefix = config.getPrefix().content();
        // If either value is unset, no service call is made and the fallback is returned.
        if( ( segContainer != null) && ( prefix != null) )
        {
            StorageServiceDesc storageService = config.getStorageService().content();
            if ( storageService == null )
            {
                return "application/octet-stream";
            }
            CloudStorage myConnection = storageService.getConnection();
            
            // Each compute makes a live listing call on the service connection.
            List<Key> list = myConnection.listObjects(segContainer, null);
            
            //iterate the list of objects in the container to get the first segment object.
            for ( Key k : list)
            {                
                String name = k.getKey();
                
                if ( name.startsWith( prefix ) )
                {
                    // The guess comes from the key name, for example "part1.html" gives
                    // "text/html".
                    String contentType = URLConnection.guessContentTypeFromName(name);
                    if ( contentType != null )
                    {
                        return contentType;
                    }
                    // Only the first matching key is tried; if its name gives no guess, the search
                    // stops and the fallback applies.
                    break;
                }
                
            }
        }
        return "application/octet-stream";
    }
}
