/*
 * Binds the container wizard page to one StorageContainer, answering name, URL, size and metadata
 * straight from it. createBinding hands the Acls and RefererValues lists to custom list bindings
 * and leaves every other property to the superclass. The ACL list is parsed once from the
 * container's READ and WRITE ACL strings into a working copy, which later reads, edits, inserts
 * and removals all share. The referer list is rebuilt from the service profile on every read and
 * ignores edits, so it only feeds the possible role names that IAcl's Referer is checked against.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.cloud.storage.model.AclType;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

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
 * Property resource to connect the Container wizard page to the Container model.
 * 
 */
public class ContainerPropertyResource extends ObjectPropertyResource
{
    /**
     * Paired container.
     */
    private StorageContainer container;
    
    /**
     * Ctor.
     *
     * @param container
     */
    public ContainerPropertyResource( StorageContainer container )
    {
        // No parent resource is passed; the container field is the only source these overrides
        // read from.
        super( null );
        
        this.container = container;
    }
    
    public void save() throws ResourceStoreException
    {
        super.save();
    }

    /**
     * Reads the container on each call rather than caching, so the value follows the container's
     * current state.
     */
    protected String getName()
    {
        return this.container.name();
    }
    
    protected String getUrl()
    {
        return this.container.url();
    }
    
    protected long getSize() 
    {
        return this.container.getSize();
    }
    
    protected Set<Map.Entry<String,String>> getMetaData()
    {
        return this.container.metaData();
    }
    
    /**
     * Definitions are compared by identity against the static ListProperty constants of
     * IContainerProperties, so only those two exact definitions get the custom lists.
     */
    protected PropertyBinding createBinding( final Property property )
    {
        final PropertyDef p = property.definition();
        
        if ( p == IContainerProperties.PROP_ACLS )
        {
            return createAclList( property );
        }
        else if ( p == IContainerProperties.PROP_REFERER_VALUES )
        {
            return createRefererValuesList( property );
        }
        else
        {
            final PropertyBinding binding = super.createBinding( property );
            return binding;
        }
    }
    
    /**
     * ACL list property binding.
     * 
     * @param property
     * @return property binding
     */
    private PropertyBinding createAclList( final Property property )
    {
        // The returned binding owns its own working copy, so each call gives a separate,
        // independently edited ACL list.
        return new LayeredListPropertyBinding()
        {
            // Stays null until the first read; after that it is never reloaded from the container,
            // so edits made through the list survive later reads.
            private List<KeyValue> aclsWorkingCopy = null;
            
            @Override
            protected List<KeyValue> readUnderlyingList()
            {
                final ListFactory<KeyValue> f = ListFactory.start();
                
                // Later reads skip parsing and return the existing working copy, including entries
                // added, removed or changed since.
                if( this.aclsWorkingCopy == null )
                {
                    this.aclsWorkingCopy = new ArrayList<KeyValue>();
                    
                    // A null ACL string adds nothing. Groups are split on commas without trimming,
                    // so any spacing in the stored string stays in the key.
                    final String readAcls = container.getAcl( AclType.READ );
                    
                    if( readAcls != null )
                    {
                        for( String group : readAcls.split( "," ) ) //$NON-NLS-1$
                        {
                            this.aclsWorkingCopy.add( ( new KeyValue( group, AccessType.READ.toString() ) ) );
                        }
                    }
                    
                    // Example: READ "a,b" and WRITE "b,c" give a=READ, b=READWRITE, c=WRITE. The
                    // READ pass must run first, because this pass upgrades groups it already
                    // found.
                    final String writeAcls = container.getAcl( AclType.WRITE );
                    
                    if( writeAcls != null )
                    {
                        for( String group : writeAcls.split( "," ) ) //$NON-NLS-1$
                        {
                            // Linear search by exact key; the first match wins and null means the
                            // group had no READ entry.
                            final KeyValue entry = find( group );
                            
                            if( entry != null )
                            {
                                entry.setValue( AccessType.READWRITE.toString() );
                            }
                            else
                            {
                                this.aclsWorkingCopy.add( ( new KeyValue( group, AccessType.WRITE.toString() ) ) );
                            }
                        }
                    }
                }
                
                // Values are enum names such as "READ", which IAcl's Type property parses back
                // into AccessType.
                f.add( this.aclsWorkingCopy );
                
                return f.result();
            }
        
            private KeyValue find( final String group )
            {
                for( KeyValue e : this.aclsWorkingCopy )
                {
                    if( e.getKey().equals( group ) )
                    {
                        return e;
                    }
                }
                
                return null;
            
            }
            
            // Every resource in this list comes from resource() below, so the cast to AclResource
            // holds; the wrapped entry is dropped from the working copy.
            public void remove( final Resource resource )
            {
                final AclResource mdr = (AclResource) resource;
                this.aclsWorkingCopy.remove( mdr.getEntry() );
            }
            
            @Override
            protected Resource resource( final Object obj )
            {
                final KeyValue e = (KeyValue) obj;
                return new AclResource( ContainerPropertyResource.this, e );
            }
            
            public ElementType type( final Resource obj )
            {
                return IAcl.TYPE;
            }
            
            // The position is ignored; the new entry is always appended with READ access.
            @Override
            protected Object insertUnderlyingObject( final ElementType type, final int position )
            {
                // The key is "Group" followed by the millisecond clock, so two inserts in the same
                // millisecond get equal keys. Such a key is not among the referer values, so
                // Referer reports an error until the user picks a real role.
                String key = "Group"; //$NON-NLS-1$
                key += System.currentTimeMillis();
                
                final KeyValue acl = new KeyValue( key, AccessType.READ.toString() );
                this.aclsWorkingCopy.add( acl );
                return acl;
            }
        };
    }
    
    /**
     * Resource for an individual ACL entry.
     */
    protected class AclResource extends Resource
    {
        private KeyValue entry;
        
        public AclResource( final ContainerPropertyResource containerPropertyResource, final KeyValue entry )
        {
            super( containerPropertyResource );
            
            this.entry = entry;
        }
        
        @Override
        protected PropertyBinding createBinding( final Property property )
        {
            final PropertyDef p = property.definition();
            
            if ( p == IAcl.PROP_TYPE )
            {
                return new ValuePropertyBinding()
                {
                    @Override
                    public String read()
                    {
                        return AclResource.this.entry.getValue();
                    }
                    
                    @Override
                    public void write( final String val )
                    {
                        AclResource.this.entry.setValue( val );
                    }
                };
            }
            else if ( p == IAcl.PROP_REFERER )
            {
                return new ValuePropertyBinding()
                {
                    @Override
                    public String read()
                    {
                        return AclResource.this.entry.getKey();
                    }
                    
                    @Override
                    public void write( final String newKey )
                    {
                        // A null write is ignored, so clearing the field leaves the previous key
                        // in the entry.
                        if ( newKey != null )
                        {
                            AclResource.this.entry.setKey( newKey );
                        }
                    }
                };
            }
            else
            {
                return null;
            }
        }
        
        public KeyValue getEntry()
        {
            return this.entry;
        }
    }
        
    /**
     * List of the role names offered as referer values. Additions and removals are ignored.
     * @param property
     * @return property binding
     */
    private PropertyBinding createRefererValuesList( final Property property )
    {
        // There is no working copy: the values are rebuilt from the service profile on every read.
        return new LayeredListPropertyBinding()
        {
            @Override
            protected List<String> readUnderlyingList()
            {
                final ListFactory<String> values = ListFactory.start();
                
                final StorageServiceDesc svc = container.getStorageService();
                // For a metered service the middle segment is the literal "Storage"; otherwise it
                // is the service name. Example: identity domain "dom" and a non-metered service
                // "svc" give "dom.svc.Storage_ReadOnlyGroup".
                final String storageSvcName = svc.isMetered() ? "Storage" : svc.getName(); //$NON-NLS-1$
                final String idDomain = container.getStorageService().connection().profile().getIdentityDomain().content();
                final String prefix = idDomain + "." + storageSvcName + "."; //$NON-NLS-1$ //$NON-NLS-2$
                values.add( prefix + "Storage_ReadOnlyGroup" ); //$NON-NLS-1$
                values.add( prefix + "Storage_ReadWriteGroup" ); //$NON-NLS-1$
                values.add( prefix + "Storage_Administrator" ); //$NON-NLS-1$
                // These two entries are added literally, without the domain prefix.
                values.add( ".r:*" ); //$NON-NLS-1$
                values.add( ".rlistings" ); //$NON-NLS-1$
                
                return values.result();
            }
            
            public void remove( final Resource resource )
            {
                // Resource will call this, but we can ignore since the list is populated dynamically
            }
            
            @Override
            protected Resource resource( final Object obj )
            {
                final String e = (String) obj;
                return new RefererResource( ContainerPropertyResource.this, e );
            }
            
            public ElementType type( final Resource obj )
            {
                return IReferer.TYPE;
            }
            
            @Override
            protected Object insertUnderlyingObject( final ElementType type, final int position )
            {
                // Resource will call this, but we can ignore since the list is populated dynamically
                return null;
            }
        };
    }
    
    /**
     * Entry of the referer values list.
     */
    protected class RefererResource extends Resource
    {
        private String entry;
        
        public RefererResource( final ContainerPropertyResource containerPropertyResource, final String entry )
        {
            super( containerPropertyResource );
            
            this.entry = entry;
        }
        
        @Override
        protected PropertyBinding createBinding( final Property property )
        {
            final PropertyDef p = property.definition();
            
            if ( p == IReferer.PROP_NAME )
            {
                return new ValuePropertyBinding()
                {
                    @Override
                    public String read()
                    {
                        return RefererResource.this.entry;
                    }
                    
                    @Override
                    public void write( final String val )
                    {
                        // Changes only this resource's copy; the next rebuild of the list ignores
                        // it.
                        RefererResource.this.entry = val;
                    }
                };
            }
            else
            {
                return null;
            }
        }
    }
}
