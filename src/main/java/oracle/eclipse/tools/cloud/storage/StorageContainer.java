/*
 * Presents a cloud storage container as a folder in the resource tree and wraps the container
 * operations of the storage service connection. Reading the members lists the container's objects
 * and turns slash-separated object names into a tree of StorageFolder nodes. Zero-size objects
 * with an X-Object-Manifest header become ManifestObject entries, found through a HEAD request per
 * object the first time members are read. The URL, metadata and per-type ACLs are cached lazily
 * and cleared by refreshProperties. Deleting the container removes every object, the container and
 * its key pair config, then polls the service until the container no longer appears.
 */
package oracle.eclipse.tools.cloud.storage;

import java.net.URI;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.model.AclType;
import oracle.cloud.storage.model.Container;
import oracle.cloud.storage.model.Key;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.java.FolderFacade;
import oracle.eclipse.tools.cloud.java.JavaServiceFile;
import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.java.internal.OracleCloudRestClient;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;
import oracle.eclipse.tools.common.util.StringInputStream;

import org.apache.commons.httpclient.Header;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.sapphire.FileName;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.util.ListFactory;

public class StorageContainer extends FolderFacade 
{
    /**
     * The owning service supplies connections, the REST URL, the auth token and key pair configs.
     */
    private StorageServiceDesc storageService = null;   
    /**
     * Keyed by "container/object"; values are manifest header values. It stays null until the
     * first member read, and getObjectManifest and delete(String) rely on it being set by then.
     */
    private Map<String,String> objectManifestCache = null;
    private String url = null;    
    /**
     * Per-type ACL strings read from or written to the server; cleared by refreshProperties.
     */
    private Map<AclType, String> aclsMap = new HashMap<>();
    /**
     * Custom metadata entries of the container, loaded on first use.
     */
    private Set<Map.Entry<String,String>> metaData = null;
    
	private Container container = null;
	
	public StorageContainer( StorageServiceDesc storageService, Container container, String modified )
    {
        // Passes a null parent, so the container is the root of its own folder tree; the container
        // name is taken from the service model object.
        super( null, container.getName(), modified );
        this.storageService = storageService;        
        this.container = container;       
    }
	
	/**
	 * Clears the cached URL, metadata and ACLs, re-describes the container when a connection is
	 * available, then reloads the metadata and the READ ACL right away.
	 */
	public void refreshProperties()
	{
	    url = null;    
        metaData = null;
        aclsMap.clear();
        
        CloudStorage myConnection =  this.storageService.getConnection();             
        
        if(  myConnection != null )
        {
            container = myConnection.describeContainer( name() );                             
        } 
        metaData();
        getAcl(AclType.READ);
	}
	
	private final class Members extends FolderFacade.Members 
    {        
        /**
         * Resources from the previous read, keyed by object name; used to keep JavaServiceFile
         * instances and to dispose resources that were not reused.
         */
        private Map<String,ResourceFacade> cache;
        /**
         * Top-level pseudo-folders by their first path segment, sorted by name; rebuilt on every
         * read.
         */
        private Map<String, StorageFolder> childFolders = new TreeMap<String, StorageFolder>();
                
        public Members( final StorageContainer folder ) 
        {
            super( folder, null );
        }
        
        @Override
        protected List<ResourceFacade> read() throws Exception 
        {
        	// Returns only the top-level entries: plain objects, manifest objects and one root
        	// folder per distinct first path segment. Nested objects hang off their folders.
        	final StorageContainer container = (StorageContainer) folder();
            long t1 = System.currentTimeMillis();             
            ListFactory<ResourceFacade> membersListFactory = ListFactory.start();
            
            Map<String,ResourceFacade> newCache = new HashMap<String,ResourceFacade>();
            Set<ResourceFacade> rootFolders = new HashSet<ResourceFacade>();
            
            try{                
            	CloudStorage myConnection =  StorageContainer.this.storageService.getConnection();         
            	List<Key> objectList = myConnection.listObjects( container.name(), null );
            	                
	        	// The manifest cache is filled only on the first read; objects added later are
	        	// added through createManifestObject.
	        	StorageContainer.this.initObjectManifestCache( objectList );
	            
                childFolders.clear();
                
	            for( Key key : objectList ) 
	            {	            	
	                String objName = key.getKey();	                
	                
	            
	                // Objects in pseudo-folders keep the listing's Key; top-level objects are
	                // described one by one to get their custom metadata, which the encryption
	                // check below needs.
	                Key objDetails = key;
	                if (!objName.contains("/"))
	                	objDetails = myConnection.describeObject(StorageContainer.this.name(), objName);
	                
	                ResourceFacade resource = null;
	                
	                if (cache != null)
	                    resource = cache.get( objName );
	
	                // cached JavaServiceFile members are kept as they are
	                if (!(resource instanceof JavaServiceFile)) 
	                {	                	
	                    StorageObject obj = null; 
	                    
	                    // A manifest object is added at container level even if its name contains
	                    // slashes, and skips the folder hierarchy.
	                    String objectManifest = getObjectManifest(container.name(), objName);
	                    if( objectManifest != null)
	                    {	
	                    	obj = new ManifestObject( container, 
	                    			objDetails, 
	                    			objName, 
	                    			Long.toString(objDetails.getLastModified().getTime()),
	                    			objDetails.getContentType(), 
	                    			objectManifest );	                    	                                                    
	                    	membersListFactory.add(obj);
	                    	resource = obj;
	                    }	                    	                        
	                    else{
	                    	FolderFacade parent = container;
		                    
		                    if(objName.contains("/"))
		                    	parent = createFolderHierarchy(container, objName);	
		                    
		                    // The last-modified time is passed as its millisecond value in text
		                    // form.
		                    obj = new StorageObject(parent, objDetails, objName, Long.toString(objDetails.getLastModified().getTime()), objDetails.getContentType());
		                    resource = obj;
		                    
		                    try 
		                    {	
		                        // Only described (top-level) objects carry metadata, so only they
		                        // get an encryption flag; an object with a "Digest" metadata entry
		                        // counts as encrypted.
		                        if (objDetails != key)
		                        {
			                        boolean isEncrypted = ( objDetails.getCustomMetadata().get("Digest") != null );
			                        obj.setEncrypted( isEncrypted );
		                        }
                            }
                            catch( Exception e)
                            {
                                CloudPlugin.log( e );
                            }
                            
		                    if (objName.contains("/"))
		                    {
		                    	StorageFolder f = (StorageFolder) parent;
		                    	// The set makes sure each root folder appears once; for example
		                    	// "a/b/x" and "a/c/y" share root "a", which is added only on the
		                    	// first object.
		                    	if (rootFolders.add(f.rootFolder()))
		                    		membersListFactory.add(f.rootFolder());	
		                    }                    
		                    else
		                    	membersListFactory.add(obj);	                    		    	                  	   	                    
	                }
	                }
	                // Every listed object is put in the new cache, whether it was reused or newly
	                // built.
	                newCache.put(objName, resource);
	            }	               
            
	            if ( OracleCloudTools.isDebugMode() )
	            {
	                long t2 = System.currentTimeMillis();	     
	                System.out.println( String.format( "Fetching objects in container [%s] elapsed time: %s.", 
	                        StorageContainer.this.name(), t2-t1 ) );
	            }        	
	            
	            // Swapping in the new cache disposes resources from the old read that were
	            // replaced.
	            flush( newCache );
            } catch (Exception e)
            {
            	// On failure the service's member list is re-fetched and whatever entries were
            	// collected before the error are returned.
            	e.printStackTrace(); 
            	// refreshing storage service
            	StorageContainer.this.getStorageService().members().fetch(true);
            }
            
            return membersListFactory.result();
        }
        
        /**
         * Walks one segment at a time and returns the folder that should hold the object. For
         * "a/b/x.txt": "a" is looked up in or added to childFolders, "b" is looked up or added as
         * a member of folder a, and "x.txt" has no slash, so folder b is returned.
         */
        private FolderFacade createFolderHierarchy(FolderFacade parent, String path)
        {
        	int n = path.indexOf('/');
        	if(n == -1)
        		return parent;
        	
        	String name = path.substring(0,n);
        	if(parent instanceof StorageContainer )
        	{
        		StorageFolder f = null;
        		if( childFolders.containsKey(name) )
        			f = childFolders.get(name);              		         			
        		else
        			f = new StorageFolder(parent, name);
        		
        		// Putting an existing folder again leaves the map unchanged.
        		childFolders.put(name, f);
        		return createFolderHierarchy(f, path.substring(n+1));
        	}
        	else if(parent instanceof StorageFolder)
        	{
        		StorageFolder folder = (StorageFolder) parent;
        		StorageFolder f = null;
        		if( folder.member(name) != null )
        			f = (StorageFolder)folder.member(name);        					
        		else
        		{
        			f = new StorageFolder(parent, name);
        			folder.add(f);
        		}
        		return createFolderHierarchy(f, path.substring(n+1));        		
        	}

        	// Reached only when the parent is neither a container nor a folder.
        	return null;
        }
        
        private void flush( final Map<String,ResourceFacade> newCache ) 
        {
            if( this.cache != null ) 
            {
                for( Map.Entry<String,ResourceFacade> entry : this.cache.entrySet() ) 
                {
                    final String name = entry.getKey();
                    final ResourceFacade resource = entry.getValue();
                    
                    // Compares by identity, so a resource that was carried over by the new read is
                    // kept and any other is disposed.
                    if( resource != newCache.get( name ) ) 
                    {
                         resource.dispose();
                    }
                }
            }
            
            this.cache = newCache;
        }
    }  
	
	@Override
    protected Members createMembers() 
    {
        return new Members( this );
    }
	
	@Override
    protected void createFolder( final String name )
    {
        throw new UnsupportedOperationException();
    }
	
	@Override
    protected void createFile( final String name )
    {
        doCreateFile( name );
    }
	
	/**
	 * Decides whether to encrypt from the full "container/name" path and asks for a connection set
	 * up to match. It then stores an empty object. The content type is guessed from the file name,
	 * so "notes.txt" typically gives text/plain, and names with no known type fall back to
	 * application/octet-stream.
	 */
	public void doCreateFile( final String name )
    {
        boolean createEncrypted = storageService.shouldEncryptObject( name() + "/" + name );
        CloudStorage myConnection = this.storageService.getConnection( createEncrypted, name() + "/" + name );
       
        //Detect content type.
        String contentType = URLConnection.guessContentTypeFromName( name );
        if( contentType == null )
        {
            contentType = "application/octet-stream";
        }
               
            myConnection.storeObject( name(), name, 
                contentType, 
                new StringInputStream( "" ) );
       
     }
	
    @Override
    protected void renameResource( final String newName )
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void delete()
    {             
        // Reads the members first; deletion then works from a fresh server listing, because nested
        // objects do not appear as top-level members.
        this.members().fetch();
        
        // every object by its full name, those listed under pseudo-folders too
        Iterator<Key> it = this.storageService.getConnection().listObjects( name(), null ).iterator();
        
        while(it.hasNext())
        {
        	Key res = it.next();
        	// Each delete also drops that object's manifest cache entry.
        	delete( res.getKey() );
        }
    	
        CloudStorage myConnection =  this.storageService.getConnection();  
        // The container is deleted only after its objects have been removed.
        myConnection.deleteContainer( this.name() );
        
        // Delete also the private key of container
        this.storageService.removeKeyPairConfig( this.name() ); 
        
        // Refresh the storage service until the container is gone
        int MAX_RETRY = 5;
        int retry = 0;
        // The post-increment lets retry values 0 through 5 pass, so the service is polled up to
        // six times, one second apart.
        while( retry++ <= MAX_RETRY)
        {
            this.storageService.members().fetch();
            boolean found = false;
            for( ResourceFacade r : this.storageService.members().content() )
            {
                if( r.name().equals( this.name() ) )
                {
                    found = true;
                    break;
                }                                        
            }
            if( ! found )
                return;
            else
            {
                if( OracleCloudTools.isDebugMode() )
                    System.out.println( "Refresh while deleting container. Retry " +retry );
                try
                {
                    Thread.sleep( 1000 );
                }
                catch( InterruptedException e )
                {
                    // Restores the interrupt flag and stops polling without confirming the
                    // container is gone.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
    
    /**
     * True when the manifest cache holds an entry for "container/name".
     */
    public boolean isObjectManifest( String container, String name ) 
    {        
        if( this.getObjectManifest( container, name ) != null ) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Runs only while the cache is null, so later calls do nothing. Each zero-size object gets a
     * HEAD request; if the response has an X-Object-Manifest header, its value is stored under
     * "container/object". Request failures are logged and that object is left out.
     */
    public void initObjectManifestCache( List<Key> objectList ) 
    {
        if( this.objectManifestCache == null ) 
        {
            this.objectManifestCache = new HashMap<String,String>();
            
            OracleCloudRestClient restClient = this.storageService.getRestClient();
            String authToken = this.storageService.getAuthToken();  
            
            // only empty objects are checked for a manifest header
            for( Key k : objectList )
            {     	
                if( k.getSize() > 0 ) 
                {
                    continue;
                }

                String targetUrl = this.storageService.getRestUrl() + "/" + StorageObject.encode( name() ) + "/" + StorageObject.encode( k.getKey() );

                Map<String,String> reqHeaders = new HashMap<String,String>();
                reqHeaders.put( "X-Auth-Token", authToken );
           
                URI uri = null;
                
                try
                {
                    uri = new URI( targetUrl );
                    Header[] headers = restClient.doHeader( uri, reqHeaders );
                    
                    for( Header header : headers ) 
                    {
                        if( header.getName().equals( "X-Object-Manifest" ) ) 
                        {
                            String key = name() + "/" + k.getKey();
                            this.objectManifestCache.put( key, header.getValue() );
                            break;
                        }
                    }
                }
                catch( Exception e )
                {
                    CloudPlugin.log( IStatus.ERROR, "Error access Storage Cloud: " + targetUrl, e );
                }               
            }
        }
        
    }        
  
    /**
     * Returns null if the specified path doesn't exist in the cache or if the name is not a manifest object.
     */
    
    public String getObjectManifest( String container, String name ) 
    {
        // Builds the key the same way initObjectManifestCache stores it, for example
        // "photos/big.iso".
        String key = container + '/' + name;
        if( this.objectManifestCache.containsKey( key ) ) 
        { 
            return this.objectManifestCache.get( key );
        }
        
        return null;         
    }
    
    public StorageServiceDesc getStorageService() 
    {
        return this.storageService;
    }
    
    /**
     * Stores a manifest pointing at the segment container and prefix, records
     * "segmentContainer/segmentPrefix" in the cache if the cache exists, then re-reads the members
     * so the new object can be returned by name.
     */
    public ResourceFacade createManifestObject( String key, String contentType, String segmentContainer, 
            String segmentPrefix, Map<String,String> metaData )
    {
        final CloudStorage myConnection = this.storageService.getConnection();	
    	
    	myConnection.storeObjectManifest( name(), key, contentType, 
			StorageObject.encode(segmentContainer), segmentPrefix, metaData); 
       	
    	if (objectManifestCache != null) {
    		objectManifestCache.put(name() + "/" + key, segmentContainer + "/" + segmentPrefix);
    	}
    	
    	this.members().fetch();    	
		return member(key);				
    }
    
    public Long getSize()
    {
    	return container.getSize();
    }
    
    /**
     * On a cache miss the ACL is read from the server. A failed read is logged, returns null and
     * caches nothing, so the next call tries again.
     */
    public String getAcl( AclType type )
    {
    	String acl = this.aclsMap.get( type );
    	
    	if( acl == null )
    	{
    		final CloudStorage myConnection =  this.storageService.getConnection();             		
    		try
    		{
    			acl = myConnection.getContainerAcl( name(), type );	
    			this.aclsMap.put( type, acl );
    			
    		}catch(Exception e)
    		{
    			CloudPlugin.log( e );
    		}
    	}  
    	
    	return acl;
    }   
    
    public void setACLs( AclType type, String acls )
    {  
    	final CloudStorage myConnection =  this.storageService.getConnection();
    	// The server is updated first and the cache only if that call returns normally.
    	myConnection.setContainerAcl( name(), type, acls );
    	this.aclsMap.put( type, acls );
    }
    
    /**
     * Deletes one object by its full key within this container and drops its manifest cache entry.
     */
    public void delete( final String name ) 
    {
        StorageServiceDesc storageServ = this.getStorageService();
       
        final CloudStorage myConnection =  storageServ.getConnection();       
        myConnection.deleteObject( name(), name);
        
        String key = name() + "/" + name;
        this.objectManifestCache.remove( key );
    }
    
    @Override
    public boolean accept( String name )
    {
        // Only the last path segment is validated; n > 0 means a name whose only slash is at index
        // 0 is checked whole. For example "docs/a&b.txt" is checked as "a&b.txt" and rejected.
        int n = name.lastIndexOf('/');
    
        if (n > 0)
        	name = name.substring(n+1);
        
        final Status ret = StorageContainer.validate( name );
        
        if( ! ret.ok() ) 
        {
            return false;
        }

        return super.accept( name );
    }
    
    /**
     * Applies Sapphire's file name check first, then rejects names containing &, ', % or a
     * backtick.
     */
    public static Status validate( final String fullname ) 
    {
        if( ! FileName.valid( fullname ) ) 
        {
            return Status.createErrorStatus( "Invalid name: " + fullname );
        }
        
        if( fullname.contains("&") || fullname.contains("'") || 
        	fullname.contains("%") || fullname.contains("`")) 
        {
            return Status.createErrorStatus( "Name contains invalid character." );
        }
        
        return Status.createOkStatus();
    }
   
    public String url()
    {
        // Built once from the service REST URL plus "/" and the container name; reset by
        // refreshProperties.
        if( this.url == null )
        {
            StorageServiceDesc storageSvc = getStorageService();
            url =  storageSvc.getRestUrl() + "/" + this.name();            
        }
        return this.url;
    }
    
    public Set<Map.Entry<String, String>> metaData()
    {
        // A failed lookup leaves the field null, so the next call tries again and this call
        // returns null.
        if( this.metaData == null )
        {
            try
            {
                StorageServiceDesc storageSvc = getStorageService();
                
                final CloudStorage myConnection =  storageSvc.getConnection();    
                Container c = myConnection.describeContainer( this.name() );
                
                metaData = c.getCustomMetadata().entrySet();
            }
            catch( Exception e )
            {
                // ignore
            }
        }
        return metaData;
    }
    
    @Override
    public String toString() 
    {
        return name();
    }

}
