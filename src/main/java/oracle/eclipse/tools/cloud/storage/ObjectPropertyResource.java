/*
 * Sapphire resource that backs IObjectProperties for one StorageObject by mapping each property
 * definition to a binding. Name, URL and size are read from the object on every read and ignore
 * writes, and the encryption flag is asked of the service connection on every read. Key-pair
 * fields hold their values only in memory. Custom metadata appears as a list: entries are copied
 * once from the object into a working copy of KeyValue items, and each item is wrapped in a
 * MetaDataResource child so its key and value can be edited. Subclasses call createBinding first
 * and handle whatever it leaves as null.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.LayeredListPropertyBinding;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.util.ListFactory;

/**
 * The property model for StorageObject
 */
public class ObjectPropertyResource extends Resource 
{
    /**
     * Set once by the constructor; subclasses reach it through getStorageObject.
     */
    private StorageObject storageObject = null;

    /**
     * Constructor.
     * 
     * @param storageObject - the object
     */
    public ObjectPropertyResource( StorageObject storageObject ) 
    {
        // A null parent makes this the root resource of its model.
        super( null );
        this.storageObject = storageObject;
    }

    /**
     * Get the models
     * 
     * @return The model object.
     */
    protected StorageObject getStorageObject() 
    {
        return storageObject;
    }

    @Override
    public void save() throws ResourceStoreException 
    {
        super.save();
    }

    /**
     * Get the object name
     * 
     * @return the object name
     */
    protected String getName() 
    {
        return storageObject.name();
    }

    /**
     * Get the object url
     * 
     * @return the object url
     */
    protected String getUrl() 
    {
        return storageObject.url();
    }

    /**
     * Get the object size
     * 
     * @return the object size
     */
    protected long getSize() 
    {
        return storageObject.size();
    }

    protected PropertyBinding createBinding( final Property property ) 
    {
        PropertyDef def = property.definition();

        // Each branch matches by identity against a static property definition and builds a fresh
        // binding per call.
        if (def == IObjectProperties.PROP_NAME) {
            return new ValuePropertyBinding() 
            {
                @Override
                public String read() 
                {
                    return getName();
                }

                // Empty write: the value always comes from the object and the property is declared
                // read-only, so edits are dropped.
                @Override
                public void write( String value ) {}
            };
        }
        if (def == IObjectProperties.PROP_URL) {
            return new ValuePropertyBinding() 
            {
                @Override
                public String read() 
                {
                    return getUrl();
                }

                @Override
                public void write( String value ) {}
            };
        }
        if (def == IObjectProperties.PROP_SIZE) {
            return new ValuePropertyBinding() 
            {
                @Override
                public String read() 
                {
                    // Size is formatted for display here, which is why PROP_SIZE is declared as a
                    // String value.
                    return OracleCloudTools.toSizeForDisplay( getSize() );
                }

                @Override
                public void write( String value ) {}
            };
        }
        if (def == IObjectProperties.PROP_ENCRYPTED) {
            return new ValuePropertyBinding() 
            {
                @Override
                public String read() 
                {
                    // Every read makes a call on the service connection with the container and
                    // object names, so the flag is never cached.
                    StorageContainer container = storageObject.container();
                    boolean isEncrypted = container.getStorageService().getConnection().isEncrypted( container.name(), storageObject.name() );

                    // Boolean.toString yields "true" or "false", the text form of the
                    // Boolean-typed PROP_ENCRYPTED value.
                    return Boolean.toString( isEncrypted );
                }

                @Override
                public void write( String value ) {}
            };
        }
        // These key-pair fields are not tied to the object: each binding keeps its own value,
        // which starts as null.
        if (def == IKeyPairConfig.PROP_PRIVATE_KEY || def == IKeyPairConfig.PROP_PUBLIC_KEY || def == IKeyPairConfig.PROP_PATH
                || def == IKeyPairConfig.PROP_ENCRYPTION_CHOICE || def == IKeyPairConfig.PROP_ENCRYPTION_OPTION) {
            return new ValuePropertyBinding() 
            {
                String value = null;

                @Override
                public String read() 
                {
                    return value;
                }

                @Override
                public void write( String val ) 
                {
                    value = val;
                }
            };
        }

        if (def == IObjectProperties.PROP_CUSTOM_METADATA) {
            // Custom metadata is the only list property handled here.
            return createMetaDataList(property);
        }

        // Null lets subclasses detect properties they still need to bind.
        return null;
    }

    /**
     * The meta data class.
     */
    protected class KeyValue
    {
        /**
         * Public fields; MetaDataResource writes key directly, so the setters are not the only way
         * an entry changes.
         */
        public String key;
        public String value;

        /**
         * Constructor
         * 
         * @param key - the key of the meta data
         * @param value - the value of the meta data
         */
        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Get the key
         * 
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * Get the value
         * 
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * Set the value
         * 
         * @param val - the new value
         */
        public void setValue(String val) {
            value = val;
        }

        /**
         * Set the key
         * 
         * @param newKey - the new key
         */
        public void setKey(String newKey) {
            key = newKey;
        }
    }

    /**
     * Create the meta data list from the property.
     * 
     * @param property - the property used for the meta data
     * @return the created meta data list
     */
    private PropertyBinding createMetaDataList( final Property property ) 
    {
        // The framework reads items through readUnderlyingList and wraps each one via resource()
        // as a child MetaDataResource.
        return new LayeredListPropertyBinding() 
        {
            // Built on the first read and reused afterwards, so later metadata changes on the
            // object do not reach this binding; insert and remove dereference it, so a read must
            // happen first.
            private List<KeyValue> customMetaDataWorkingCopy = null;

            @SuppressWarnings("all")
            @Override
            protected List<KeyValue> readUnderlyingList() 
            {
                final ListFactory<KeyValue> f = ListFactory.start();

                if (customMetaDataWorkingCopy == null) {
                    customMetaDataWorkingCopy = new ArrayList<KeyValue>();

                    // Each map entry is copied into its own KeyValue, so edits change the working
                    // copy and not the object's map.
                    for (Map.Entry<String, String> e : getMetaData()) {

                        final KeyValue entry = new KeyValue(e.getKey(), e.getValue());

                        customMetaDataWorkingCopy.add(entry);
                    }
                }
                f.add(customMetaDataWorkingCopy);

                return f.result();
            }

            @Override
            public void remove( Resource resource ) 
            {
                MetaDataResource mdr = (MetaDataResource)resource;
                // List.remove matches by equals, and KeyValue keeps Object's identity-based
                // equals, so only this exact entry is removed.
                customMetaDataWorkingCopy.remove(mdr.getEntry());
            }

            @Override
            protected Resource resource( Object obj ) 
            {
                KeyValue entry = (KeyValue)obj;
                // A new child resource is built on each call, wrapping the same KeyValue, so edits
                // through it land in the working copy.
                return new MetaDataResource( ObjectPropertyResource.this, entry );
            }

            @Override
            public ElementType type( Resource obj ) 
            {
                return IMetaData.TYPE;
            }

            @Override
            protected Object insertUnderlyingObject( ElementType type, int position ) 
            {
                String key = "key";

                // The key is "key" followed by the current millisecond count, so two inserts
                // within one millisecond get the same key.
                key += System.currentTimeMillis();

                final KeyValue entry = new KeyValue(key, "Value");
                // The position argument is not used; the new entry is always appended at the end.
                customMetaDataWorkingCopy.add(entry);

                return entry;
            }
        };
    }

    /**
     * Get the meta data from model
     * 
     * @return the meta data set
     */
    protected Set<Map.Entry<String,String>> getMetaData() 
    {
        // Only consulted when the working copy is first built.
        return storageObject.metaData().entrySet();
    }

    /**
     * The meta data resource class
     */
    protected class MetaDataResource extends Resource 
    {
        /**
         * The shared KeyValue from the working copy; the bindings below change it in place.
         */
        private KeyValue entry = null;

        /**
         * Constructor
         * 
         * @param containerPropertyResource - the parent object
         * @param entry - the meta data
         */
        public MetaDataResource(ObjectPropertyResource containerPropertyResource, KeyValue entry) {
            super(containerPropertyResource);
            this.entry = entry;
        }

        @Override
        protected PropertyBinding createBinding( final Property property ) 
        {
            PropertyDef def = property.definition();

            if (def == IMetaData.PROP_NAME) {
                return new ValuePropertyBinding() 
                {
                    @Override
                    public String read() 
                    {
                        return entry.getKey();
                    }

                    @Override
                    public void write( String newKey ) 
                    {
                        // Assigns the field directly, with the same effect as setKey.
                        entry.key = newKey;
                    }
                };
            }
            if (def == IMetaData.PROP_VALUE) {
                return new ValuePropertyBinding() 
                {
                    @Override
                    public String read() 
                    {
                        return entry.getValue();
                    }

                    @Override
                    public void write( String value ) 
                    {
                        entry.setValue(value);
                    }
                };
            }
            return null;
        }

        /**
         * Get the meta data
         * 
         * @return the meta data
         */
        public KeyValue getEntry() 
        {
            return entry;
        }
    }
}
