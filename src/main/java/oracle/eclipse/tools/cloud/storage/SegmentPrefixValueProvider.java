/*
 * Offers the possible segment prefixes for a manifest object by reading them remotely from the
 * chosen segment container. The Prefixes remote data lists the container's objects, cuts each name
 * at its first '_' (or '-'), describes each candidate to filter it, and collects the distinct
 * prefixes in sorted order. When the segment container property changes, the current prefix is
 * cleared, the cached prefixes are dropped and a new fetch starts. Its content event calls
 * refresh, and compute then fills the value list, showing a fetching placeholder until data is
 * available.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.model.Key;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;
import oracle.eclipse.tools.weblogic.fetch.FetchingRemoteDataNode;
import oracle.eclipse.tools.cloud.RemoteData;
import oracle.eclipse.tools.cloud.RemoteDataPossibleValuesService;

import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;

/**
 * Possible value provider for segment prefixes.
 */
@SuppressWarnings("restriction")
public class SegmentPrefixValueProvider extends RemoteDataPossibleValuesService<Set<String>> 
{
    class Prefixes extends RemoteData<Set<String>>
    {
        public Prefixes() 
        {
            super( "Segment prefixes" );       
        }

        @Override
        protected Set<String> read() throws Exception 
        {
            // TreeSet keeps the prefixes sorted and distinct, so "big_0001" and "big_0002" add a
            // single "big_".
            final Set<String> values = new TreeSet<String>();
            
            IManifestObjectProperties config = context( IManifestObjectProperties.class );

            StorageServiceDesc storageService = config.getStorageService().content();
            // Without a service there is nothing to query, so the empty set is returned.
            if (storageService == null) {
                return values;
            }

            values.clear();

            final String segContainer = config.getSegmentContainer().content();
            if (segContainer != null) {
                CloudStorage myConnection = storageService.getConnection();
                for (Key k: myConnection.listObjects( segContainer, null )) {
                    String name = k.getKey();
                    int n = name.indexOf( '_' );
                    if (n < 0) {
                        n = name.indexOf( '-' );
                    }
                    if (n > 0) {
                        // Skip objects carrying a "Digest" entry or reporting a size of -1
                        Key detail = myConnection.describeObject( segContainer, name );
                        Map<String, String> metadata = detail.getCustomMetadata();
                        if (metadata.get( "Digest" ) == null && detail.getSize() != -1) {
                            // For example, "big-0001" has no '_', so n=3 from '-' and the prefix
                            // is "big-".
                            String segmentPrefix = name.substring( 0, n + 1 );
                            values.add( segmentPrefix );
                        }
                    }
                }        
                return values;
            }
            return values;
        }
    }
    
    /**
     * A single remote data instance is reused across fetches; its content is cleared whenever the
     * container changes.
     */
    private Prefixes prefixes = new Prefixes();
    
    /**
     * Links fetch completion to refresh, so compute runs against the newly fetched content.
     */
    private Listener prefixListener = new FilteredListener<RemoteData.ContentEvent>()
    {
        @Override
        protected void handleTypedEvent( final RemoteData.ContentEvent event )
        {
            refresh();
        }
    };

    @Override
    protected void initPossibleValuesService()
    {
        final Listener listener = new FilteredListener<PropertyContentEvent>()
        {
            @Override
            protected void handleTypedEvent( final PropertyContentEvent event )
            {
                IManifestObjectProperties config = context( IManifestObjectProperties.class );
                
                // Clearing first stops a prefix chosen for the previous container from staying
                // selected.
                config.getPrefix().clear();                            
                prefixes.content().clear();
                
                // Refreshing before the fetch drops stale prefixes from the list right away.
                refresh();

                // The listener is attached before the fetch starts so that the completion event
                // reaches it.
                prefixes.attach( prefixListener );
                prefixes.fetch( true );
            }
        };
        IManifestObjectProperties config = context( IManifestObjectProperties.class );
        config.getSegmentContainer().attach( listener );
    }

    protected void compute( final RemoteData<Set<String>> rd, final Set<String> values )
    {
        // Availability is checked on this.prefixes while content is read from rd; remote() returns
        // the same instance, so both refer to one object.
        if (this.prefixes.available()) {
            for (String s: rd.content()) {
                values.add( s );
            }
        } else {
            // While data is still pending, the only value offered is the fetching placeholder's
            // text.
            values.add( FetchingRemoteDataNode.INSTANCE.toString() );
        }
    }
    
    /**
     * Tells the base service which remote data to watch and pass to compute.
     */
    protected RemoteData<Set<String>> remote()
    {
        return this.prefixes;
    }
}
