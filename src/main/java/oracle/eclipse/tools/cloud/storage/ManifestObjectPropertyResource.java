/*
 * Extends the object property resource with three manifest-specific bindings: segment container
 * and prefix, both taken from the "container/prefix" manifest string, and content type, taken from
 * the object's type. Base-class bindings are tried first, so only properties the parent leaves
 * unbound reach the manifest cases. Each binding caches its value lazily on first read and keeps
 * later writes in memory only; none of them pushes edits back to the object.
 */
package oracle.eclipse.tools.cloud.storage;

import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.ResourceStoreException;

/**
 * The property model for manifest object properties
 */
public class ManifestObjectPropertyResource extends ObjectPropertyResource 
{
    /**
     * Constructor.
     * 
     * @param manifestObject - the manifest object
     */
    public ManifestObjectPropertyResource( ManifestObject manifestObject ) 
    {
        super( manifestObject );
    }

    @Override
    public void save() throws ResourceStoreException 
    {
        super.save();
    }

    @Override
    protected PropertyBinding createBinding( final Property property ) 
    {
        // The cast holds because the constructor only accepts a ManifestObject.
        final ManifestObject manifestObject = (ManifestObject)getStorageObject();

        // A non-null result means the base class already handles this property, so manifest
        // handling is skipped.
        PropertyBinding binding = super.createBinding( property );
        if (binding != null) {
            return binding;
        }

        PropertyDef def = property.definition();

        if (def == IManifestObjectProperties.PROP_SEGMENT_CONTAINER) {
            return new ValuePropertyBinding() 
            {
                // Stays null until a read finds a manifest with a slash; until then each read
                // examines the manifest again.
                private String val = null;

                @Override
                public String read() 
                {
                    if (val == null) {

                        String manifest = manifestObject.getObjectManifest();

                        if (manifest != null && manifest.contains("/")) {
                            String[] seg = manifest.split("/");
                            // For a manifest "segs/big_" this caches "segs".
                            val = seg[0];
                        }
                    }
                    return val;
                }

                @Override
                public void write( String value ) 
                {
                    val = value;
                }
            };
        }

        if (def == IManifestObjectProperties.PROP_PREFIX) {
            return new ValuePropertyBinding() 
            {
                private String val = null;

                @Override
                public String read() 
                {
                    if (val == null) {

                        String manifest = manifestObject.getObjectManifest();

                        if (manifest != null && manifest.contains("/")) {
                            String[] seg = manifest.split("/", 2);
                            // For a manifest "segs/big_" this caches "big_".
                            val = seg[1];
                        }
                    }
                    return val;
                }

                @Override
                public void write( String value ) 
                {
                    val = value;
                }
            };
        }

        if (def == IManifestObjectProperties.PROP_CONTENT_TYPE) {
            return new ValuePropertyBinding() 
            {
                private String val = null;

                @Override
                public String read() 
                {
                    if (val == null) {
                        // The object's current type becomes the initial content type; a later
                        // write replaces only the cached value.
                        val = manifestObject.type();
                    }
                    return val;
                }

                @Override
                public void write( String value ) 
                {
                    val = value;
                }
            };
        }
        // Null tells the caller that no binding exists for this property.
        return null;
    }
}
