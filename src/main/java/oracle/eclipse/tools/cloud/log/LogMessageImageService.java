/*
 * Supplies the icon for a log entry based on its severity by loading a gif named after the
 * lowercase severity from this package and caching it per severity. initImageService attaches a
 * listener that refreshes the image when Severity changes. dispose detaches that listener unless
 * the entry is already disposed.
 */
package oracle.eclipse.tools.cloud.log;

import java.util.HashMap;

import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.ImageData;
import org.eclipse.sapphire.ImageService;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;

public class LogMessageImageService extends ImageService {
	/**
	 * The cache belongs to this service instance, so each instance reads each severity's image
	 * from the class loader at most once.
	 */
	private HashMap<Severity, ImageData> cache = new HashMap<Severity, ImageData>();
	private Listener listener;
    
    @Override
    protected ImageData compute() {
    	ImageData image = null;
        final IServiceInstanceLogEntry log = context( IServiceInstanceLogEntry.class );
        final Severity severity = log.getSeverity().content();
        if (severity != null) {
        	if(cache.get(severity) == null) {
        		// For example, WARNING maps to oracle/eclipse/tools/cloud/log/warning.gif and
        		// INCIDENT_ERROR maps to incident_error.gif.
        		final String imageResourceName = log.getSeverity().content().toString().toLowerCase() + ".gif";
        		if (imageResourceName != null) {
        			final String imageResourcePath = "oracle/eclipse/tools/cloud/log/" + imageResourceName;
        			image = ImageData.readFromClassLoader( LogMessageImageService.class, imageResourcePath ).required();
        			cache.put(severity, image);
        		}
        	} else {
        		image = cache.get(severity);  
        	}
        }
        // Stays null when the entry has no severity, which yields no image.
        return image;
    }
    
    protected void initImageService() {
    	listener = new FilteredListener<PropertyContentEvent>() {
    		@Override
    		protected void handleTypedEvent(PropertyContentEvent event) {
    			refresh();
    		}
    	};
    	final IServiceInstanceLogEntry log = context( IServiceInstanceLogEntry.class );
    	log.getSeverity().attach(listener);
    }
    
    @Override
    public void dispose() {
    	super.dispose();
    	final IServiceInstanceLogEntry model = context( IServiceInstanceLogEntry.class );
    	if (!model.disposed()) {
    		model.getSeverity().detach(listener);
    	}
    }
    
}
