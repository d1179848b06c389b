/*
 * File in the Java cloud service's remote file store, addressed by appending its encoded path to
 * the root file system's base URL and read or changed through that root's shared HTTP client.
 * Reads fetch the whole body as text. Writes upload either a local file or a fully buffered
 * stream. Rename, delete and copies within the service are each a single request carried out on
 * the server.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.common.util.StringInputStream;
import oracle.eclipse.tools.util.DomUtil;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.util.MapFactory;
import org.w3c.dom.Element;

public final class JavaServiceFile extends FileFacade
{
    JavaServiceFile( final JavaServiceFolder parent, final String name, final String modified, final String type, final long size )
    {
        super( parent, name, modified, type, size );
    }
    
    void update( final Element metadata )
    {
        // Expects modifiedOn, type and size child elements; size must parse as a long, otherwise
        // NumberFormatException escapes.
        super.update( DomUtil.text( DomUtil.element( metadata, "modifiedOn" ) ), DomUtil.text( DomUtil.element( metadata, "type" ) ), Long.parseLong(DomUtil.text( DomUtil.element( metadata, "size" ) )));
    }

    @Override
    public JavaServiceFileSystem root()
    {
        return (JavaServiceFileSystem) super.root();
    }
    /**
     * Holds the client last used by a write or copy; it is the root's shared client, not one owned
     * by this file.
     */
    ApacheHttpClient client = null;
    
    @Override
    public InputStream content()
    {
        final JavaServiceFileSystem fs = root();
        final Map<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type", type());

        // The whole response body is taken as text and wrapped in a stream; the file's type is
        // sent as Content-Type.
        final ApacheHttpClient.ResponseData rd = fs.client().doGet(fs.url() + ApacheHttpClient.encode( path() ), headers, null);
        return new StringInputStream(rd.bodyText);
    }    
    
    public void write( final File file )
    {
        final Path path = path();
        
        try
        {
            final JavaServiceFileSystem fs = root();
            final String url = fs.url() + ApacheHttpClient.encode( path );
            client =fs.client();
			Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", type());
           client.uploadFile(url,file,headers);
        }
        catch( final Exception e )
        {
            throw new RuntimeException( "Error writing \"" + path.toPortableString() + "\"", e );
        }
    }
    
    @Override
    public void write( final InputStream content )
    {
        final Path path = path();
        
        try
        {
            final JavaServiceFileSystem fs = root();
            final String url = fs.url() + ApacheHttpClient.encode( path );
            
            client = fs.client();
            // The stream is read fully into memory before the upload, and unlike write(File) no
            // Content-Type header is sent.
            client.uploadContent(url, IOUtils.toByteArray(content),null);
        }
        catch( final Exception e )
        {
            throw new RuntimeException( "Error writing \"" + path.toPortableString() + "\"", e );
        }
    }
    
    /**
     * Copies within the service are done on the server side
     */
    @Override
    protected void copyFile( final FolderFacade destination, final String name, IProgressMonitor monitor )
    {
        if( destination instanceof JavaServiceFolder )
        {
            try
            {
                // The server copies from source, given as an absolute path with a leading slash,
                // into the destination path plus name, so no content passes through the client;
                // any other destination falls back to the streaming copy.
                final Map<String,String> params = MapFactory.<String,String>start().add( "source", "/" + path().toPortableString() ).add("recursive", "false").result();               
                final JavaServiceFileSystem fs = root();
                final String url = fs.url() + ApacheHttpClient.encode( destination.path() ) + "/" + ApacheHttpClient.encode( name );
                client = fs.client();
                
                final Map<String, String> headers = new HashMap<String, String>();
                client.doPost(url, headers, params);           
            }
            catch( final Exception e )
            {
                throw new RuntimeException( "Error copying file \"" + name + "\"", e );
            }
        }
        else
        {
            super.copyFile( destination, name, monitor );
        }
    } 
    
    @Override
    protected final void renameResource( final String newName )
    {
        try
        {
            final JavaServiceFileSystem fs = root();
            final String url = fs.url() + ApacheHttpClient.encode( path() ) + "?dest=" + ApacheHttpClient.encode( newName );
        
            fs.client().doPut(url);
        }
        catch( final Exception e )
        {
            // Only the message of the failure is kept; its cause is dropped.
            throw new RuntimeException( "Error renaming file \"" + name() + "\". " + e.getMessage() );
        }
    }

    @Override
    public void delete()
    {
        try 
        {
            final JavaServiceFileSystem fs = root();
            final String url = fs.url() + ApacheHttpClient.encode( path() );
            final ApacheHttpClient.ResponseData rd = fs.client().doDelete(url);

            // Both 200 and 204 count as success; any other status becomes an exception carrying
            // the response body.
            if( rd.statusCode != 200 && rd.statusCode != 204)
            {        
                throw new Exception("Error deleting file " + path() + rd.bodyText);
            }
        } 
        catch (Exception e) 
        {
            throw new RuntimeException(e.getMessage());
        }

        // Reached only after a successful delete, so the parent's cached members stop listing this
        // file.
        parent().members().fetch();
    }
}
