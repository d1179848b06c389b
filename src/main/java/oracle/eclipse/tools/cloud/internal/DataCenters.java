/*
 * Supplies the set of Oracle data centers as remote data. read downloads an XML list and keeps
 * entries whose portal version equals CURRENT_VERSION and that have a non-empty short and long
 * name; it then adds the public cloud entry in every case. The nested serializer, identified as
 * "datacenters", writes the set as a count followed by id/name pairs and reads it back in that
 * order. getCloudPortalUrl builds the portal link for a data center, and the static block fills
 * the localized label used as the display name.
 */
package oracle.eclipse.tools.cloud.internal;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;

import oracle.eclipse.tools.cloud.DataCenter;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.sapphire.modeling.xml.XmlElement;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.util.SetFactory;

public final class DataCenters extends RemoteData<Set<DataCenter>> 
{
    private static final class DataCentersSerializer extends Serializer<Set<DataCenter>> 
    {
        @Override
        public String id() 
        {
            return "datacenters"; //$NON-NLS-1$
        }
        
        @Override
        public Set<DataCenter> read( final InputStream stream ) throws Exception
        {
            // Must mirror write exactly: an int count, then a UTF id and a UTF name per entry.
            // Change both methods together.
            final ObjectInputStream st = new ObjectInputStream( stream );
            final SetFactory<DataCenter> dataCentersSetFactory = SetFactory.start();
            
            // A count of zero yields an empty set.
            int size = st.readInt();
            
            for( int i = 0; i < size; i++)
            {
                final String id = st.readUTF();
                final String name = st.readUTF();
                dataCentersSetFactory.add( new DataCenter( id, name ) );
            }

            return dataCentersSetFactory.result();
        }
        
        @Override
        public void write( final Set<DataCenter> datacenters, final OutputStream stream ) throws Exception
        {
            final ObjectOutputStream st = new ObjectOutputStream( stream );
            // ObjectOutputStream also writes a stream header, which the ObjectInputStream in read
            // expects to find.
            st.writeInt( datacenters.size() );
            
            for ( DataCenter datacenter : datacenters )
            {
                st.writeUTF( datacenter.id() );
                st.writeUTF( datacenter.name() );
            }

            // Flushes the buffered block data; the stream itself is not closed here and stays with
            // the caller.
            st.flush();
        }
        
    }
    
    /**
     * The first %s takes the data center id and the second the base URL, in that order.
     */
    public static final String CLOUD_SERVICE_URL = "https://myservices.%s.%s/mycloud/f?p=my_services";
    public static final String GLOBAL_DASH_BOARD_URL = "https://myservices.oraclecloud.com/mycloud/faces/gDashboard.jspx";
    public static final String OPC_DATACENTER="opc";
    
    /**
     * Only XML entries whose portal version equals this string are accepted.
     */
    public static final String CURRENT_VERSION = "14.1"; //$NON-NLS-1$
    
    public DataCenters() 
    {
        super( label.text(), new DataCentersSerializer() );
    }

    @Override
    protected Set<DataCenter> read() throws Exception 
    {
        final URL url = new URL( "https://cloud.oracle.com/datacenters.xml" ); //$NON-NLS-1$
        
        final XmlResourceStore store;
        
        // The stream is closed once parsing finishes; the elements below are read from the
        // in-memory DOM.
        try( final InputStream stream = url.openStream() )
        {
            store = new XmlResourceStore( stream );
        }
        
        final XmlElement root = new XmlElement( store, store.getDomDocument().getDocumentElement() );
        final SetFactory<DataCenter> dataCentersSetFactory = SetFactory.start();

        for( XmlElement element : root.getChildElements( "DataCenter") )
        {
            final String id = element.getChildNodeText( "ShortName" );
            final String name = element.getChildNodeText( "LongName" );
            // Reads the version attribute of the Portal element under Services.
            final String version = element.getChildNodeText( "Services/Portal/@version" );
            
            // Entries for other portal versions, or with an empty short or long name, are dropped.
            if ( version.equals( CURRENT_VERSION ) && id.length() > 0 && name.length() > 0 )
            {
                dataCentersSetFactory.add( new DataCenter( id, name ) );
            }
        }
        
        // The public cloud entry is added whatever the download contained.
        dataCentersSetFactory.add( new DataCenter( OPC_DATACENTER, "Public Cloud Services" ) );
        
        return dataCentersSetFactory.result();
    }
    
    /**
     * Passed to RemoteData as the display name; the static block fills it from the localized text.
     */
    @Text( "data centers" )
    private static LocalizableText label;
    
    public static String getCloudPortalUrl( final String baseUrl, final String dataCenter )
    {
        String url = String.format( CLOUD_SERVICE_URL, dataCenter, baseUrl );
        
        // The public cloud data center does not use the formatted per-data-center URL; it gets the
        // global dashboard instead.
        if( dataCenter.equals( OPC_DATACENTER ) )
        {
            url = GLOBAL_DASH_BOARD_URL;
        }
        
        return url;
    }
    
    static
    {
        LocalizableText.init( DataCenters.class );
    }
    
}
