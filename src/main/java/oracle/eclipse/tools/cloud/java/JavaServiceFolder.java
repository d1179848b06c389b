/*
 * Presents one folder of a remote Java service's storage as a FolderFacade, and lists, creates,
 * renames and deletes entries through HTTP calls on the root file system's client and base URL.
 * Members fetches the folder listing as XML and turns each child element into a JavaServiceFolder
 * or a JavaServiceFile. It reuses the instances it kept from the previous read, so a caller
 * holding a resource keeps the same object across refreshes. Serializer stores and restores that
 * list in a binary form and feeds restored entries through the same cache. Server reads and
 * restores therefore share one set of live resources.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.util.DomUtil;
import oracle.eclipse.tools.cloud.RemoteData;

import org.apache.http.entity.ContentType;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.util.ListFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaServiceFolder extends FolderFacade
{
    /**
     * The member list for one remote folder. The cache field is shared by read() and by
     * Serializer.read(), and both of them finish by calling flush.
     */
    private static final class Members extends FolderFacade.Members
    {
        /**
         * Null until the first server read or restore. After that it holds exactly the resources
         * of the latest listing, keyed by name.
         */
        private Map<String,ResourceFacade> cache;

        public Members( final JavaServiceFolder folder )
        {
            // The Serializer gets back to this object through context() to reach the folder and
            // this cache.
            super( folder, new JavaServiceFolder.Serializer() );
        }

        @Override
        protected List<ResourceFacade> read() throws Exception
        {
            final JavaServiceFolder folder = (JavaServiceFolder) folder();
            final JavaServiceFileSystem fs = folder.root();
            final ListFactory<ResourceFacade> membersListFactory = ListFactory.start();

            final Map<String,String> headers = new HashMap<String,String>();
            headers.put( "Content-Type", "application/xml" );

            // The folder path is encoded and appended to the file system URL, and a GET on that
            // URL returns the listing as XML.
            final ApacheHttpClient.ResponseData rd = fs.client().doGet( fs.url() + ApacheHttpClient.encode( folder.path() ), headers, null );
            final String xml = rd.bodyText;

            Element root = null;

            // A parse failure and a root element named Exception both end up as one
            // RuntimeException whose text carries the caught message.
            try
            {
                root = DomUtil.root( xml );

                if( root.getNodeName().equals( "Exception" ) )
                {
                    throw new RuntimeException();
                }
            }
            catch( final Exception e )
            {
                throw new RuntimeException

                ( "Error fecthing members of selected Java Service folder.'\n" 

                   + e.getMessage() );
            }

            // Only Element children become members, so whitespace text nodes between entries are
            // passed over.
            final NodeList list = root.getChildNodes();
            final Map<String,ResourceFacade> newCache = new HashMap<String,ResourceFacade>();

            for( int i = 0, n = list.getLength(); i < n; i++ )
            {
                final Node node = list.item( i );

                if( node instanceof Element )
                {
                    final Element element = (Element) node;
                    final String name = DomUtil.text( DomUtil.element( element, "name" ) );
                    ResourceFacade resource = null;

                    // A cached instance with the same name is reused so that identity stays
                    // stable. If the cached instance is of the other kind, a new object replaces
                    // it, and flush then disposes the old one.
                    if( cache != null )
                    {
                        resource = cache.get( name );
                    }

                    // The type text decides the kind: a value ending in
                    // application/vnd.opc.directory gives a folder, and any other value gives a
                    // file.
                    if( DomUtil.text( DomUtil.element( element, "type" ) ).endsWith( "application/vnd.opc.directory" ) )
                    {
                        if( ! ( resource instanceof JavaServiceFolder ) )
                        {
                            // The new folder starts with a null modified time. The update(element)
                            // call that follows sets it, and that call also runs for reused
                            // folders.
                            resource = new JavaServiceFolder( folder, name, null );
                        }

                        ( (JavaServiceFolder) resource ).update( element );
                    }
                    else
                    {
                        if( ! ( resource instanceof JavaServiceFile ) )
                        {
                            // The null type and -1 size given here are not the final values,
                            // because update(element) runs on the entry right after.
                            resource = new JavaServiceFile( folder, name, null, null, -1 );
                        }

                        ( (JavaServiceFile) resource ).update( element );
                    }

                    membersListFactory.add( resource );
                    newCache.put( name, resource );
                }
            }

            // flush runs only after the loop has filled newCache, so no resource that is still
            // listed is disposed.
            flush( newCache );

            return membersListFactory.result();
        }

        /**
         * Disposes each old cached resource that is not the very same object under its name in the
         * new map, then installs the new map. Example: old {a→F1, b→D1} and new {a→F1, c→D2}
         * dispose only D1. If a listing holds a name twice, the list keeps both entries but the
         * map keeps only the later one.
         */
        private void flush( final Map<String,ResourceFacade> newCache )
        {
            if( this.cache != null )
            {
                for( final Map.Entry<String,ResourceFacade> entry : this.cache.entrySet() )
                {
                    final String name = entry.getKey();
                    final ResourceFacade resource = entry.getValue();

                    if( resource != newCache.get( name ) )
                    {
                        resource.dispose();
                    }
                }
            }

            this.cache = newCache;
        }

    }

    private static final class Serializer extends RemoteData.Serializer<List<ResourceFacade>>
    {
        /**
         * Builds the storage key as connection name, service name and folder path joined by
         * slashes, for example conn/svc/a/b, so each folder of each service is stored apart.
         */
        public String id()
        {
            final StringBuilder buf = new StringBuilder();
            final Members context = (Members) context();
            final JavaServiceFolder folder = (JavaServiceFolder) context.folder();
            final OracleCloudRuntime service = folder.root().service();

            buf.append( service.connection().name() );
            buf.append( '/' );
            buf.append( service.getName() );
            buf.append( '/' );
            buf.append( folder.path().toPortableString() );

            return buf.toString();
        }

        /**
         * Reads what write produced: an int count, then for each entry a kind byte, a name and a
         * modified string, plus a type string and a long size for files. Matching cached instances
         * are updated in place, and the new map goes through flush, so a later server read still
         * finds the same objects.
         */
        @Override
        public List<ResourceFacade> read( final InputStream stream ) throws Exception
        {
            final Members context = (Members) context();
            final JavaServiceFolder folder = (JavaServiceFolder) context.folder();
            final ObjectInputStream st = new ObjectInputStream( stream );
            final ListFactory<ResourceFacade> membersListFactory = ListFactory.start();
            final Map<String,ResourceFacade> newCache = new HashMap<String,ResourceFacade>();

            for( int i = 0, n = st.readInt(); i < n; i++ )
            {
                final byte kind = st.readByte();
                final String name = st.readUTF();
                final String modified = st.readUTF();
                ResourceFacade resource = null;

                if( context.cache != null )
                {
                    resource = context.cache.get( name );
                }

                // Any kind other than 0 is read as a folder.
                if( kind == 0 )
                {
                    final String fileType = st.readUTF();
                    final long fileSize = st.readLong();

                    if( resource instanceof JavaServiceFile )
                    {
                        ( (JavaServiceFile) resource ).update( modified, fileType, fileSize );
                    }
                    else
                    {
                        resource = new JavaServiceFile( folder, name, modified, fileType, fileSize );
                    }
                }
                else
                {
                    if( resource instanceof JavaServiceFolder )
                    {
                        ( (JavaServiceFolder) resource ).update( modified );
                    }
                    else
                    {
                        resource = new JavaServiceFolder( folder, name, modified );
                    }
                }

                membersListFactory.add( resource );
                newCache.put( name, resource );
            }

            context.flush( newCache );

            return membersListFactory.result();
        }

        /**
         * Each entry must be a JavaServiceFile or a JavaServiceFolder, because anything else fails
         * the cast. writeUTF rejects null, so every name, modified time and file type must be set
         * before the list is written.
         */
        @Override
        public void write( final List<ResourceFacade> data, final OutputStream stream ) throws Exception
        {
            final ObjectOutputStream st = new ObjectOutputStream( stream );

            st.writeInt( data.size() );

            // Each entry starts with a kind byte: 0 for a file, 1 for a folder
            for( ResourceFacade resource : data )
            {
                if( resource instanceof JavaServiceFile )
                {
                    final JavaServiceFile file = (JavaServiceFile) resource;

                    st.writeByte( 0 );
                    st.writeUTF( file.name() );
                    st.writeUTF( file.modified() );
                    st.writeUTF( file.type() );
                    st.writeLong( file.size() );
                }
                else
                {
                    final JavaServiceFolder folder = (JavaServiceFolder) resource;

                    st.writeByte( 1 );
                    st.writeUTF( folder.name() );
                    st.writeUTF( folder.modified() );
                }
            }

            // flush pushes the buffered object stream data to the underlying stream. The stream is
            // not closed here and stays the caller's to close.
            st.flush();
        }
    }

    JavaServiceFolder( JavaServiceFolder parent, String name, String modified ) {
		  super( parent, name, modified );
	}
    
    @Override
    protected Members createMembers()
    {
    	return new Members( this );
    }
    
    /**
     * Takes the modification time from the modifiedOn child of one listing entry.
     */
    void update( final Element metadata )
    {
        update( DomUtil.text( DomUtil.element( metadata, "modifiedOn" ) ) );
    }

    @Override
    public JavaServiceFileSystem root()
    {
        return (JavaServiceFileSystem) super.root();
    }
    
    @Override
    protected void createFolder( final String name) 
    {
        final Path path = path().append( name );

        try
        {
            final JavaServiceFileSystem fs = root();
            final String uri = fs.url() + ApacheHttpClient.encode( path );
            final Map<String,String> headers = new HashMap<String,String>();
            // A POST with no body on the encoded new path creates the folder. Only status 201
            // counts as success, and any other reply becomes an exception that carries the
            // response body.
            final ApacheHttpClient.ResponseData rd = fs.client().doPost( uri, headers, null );

            if( rd.statusCode != 201 )
            {
                throw new Exception( "HTTP return " + rd.bodyText );
            }
        }
        catch( final Exception e )
        {
            throw new RuntimeException( "Error creating folder \"" + path.toPortableString() + "\"" + e.getMessage() );
        }
    }

    @Override
    protected void createFile( String name) 
    {
        final Path path = path().append(name);
            
        try
        {
            final JavaServiceFileSystem fs = root();
            final String uri = fs.url() + ApacheHttpClient.encode( path );
            final Map<String,String> headers = new HashMap<String,String>();
            
            headers.put( "Content-Type", ContentType.APPLICATION_OCTET_STREAM.toString() );
            
            // An empty file is created by uploading zero bytes as an octet stream to the new path.
            fs.client().uploadContent( uri, new byte[0], headers );
        }
        catch( final Exception e )
        {
            throw new RuntimeException( "Error create file \"" + path.toPortableString() + "\"", e );
        }
    }
    
    @Override
    protected final void renameResource( final String newName )
    {
        try
        {
            final JavaServiceFileSystem fs = root();
            // Rename is a PUT on the current encoded path, with the encoded new name given in the
            // dest query parameter.
            final String uri = fs.url() + ApacheHttpClient.encode(path()) + "?dest=" + ApacheHttpClient.encode(newName);

            fs.client().doPut( uri );
		}
		catch( final Exception e )
		{
	        throw new RuntimeException( "Error renaming file \"" + name() + "\". " + e.getMessage(), e );
		}
	}

    @Override
    public void delete()
    {
	    try
	    {
	    	final JavaServiceFileSystem fs = root();
		    final String uri = fs.url() + ApacheHttpClient.encode(path());
		    final Map<String,String> headers = new HashMap<String,String>();	
			// One DELETE is sent for the whole folder with recursive=true in the query. Members
			// are not deleted one by one here.
			final String url = uri.toString() + "?recursive=true";

			final ApacheHttpClient.ResponseData rd =  fs.client().doDelete( url, headers);

			if( rd.statusCode != 204 )
			{
				throw new Exception( "HTTP return " + rd.bodyText );
			}	
	    }
	    catch( final Exception e )
	    {
	    	throw new RuntimeException(e.getMessage());
	    }
	
	    // The parent's listing is reloaded after the request so that it no longer shows this
	    // folder.
	    parent().members().fetch();
	}

}
