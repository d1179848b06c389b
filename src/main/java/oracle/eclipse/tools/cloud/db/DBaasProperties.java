/*
 * Fetches and caches the properties of one cloud database service. The constructor copies the
 * service name and the profile's identity domain, connection name, user and password, and hands
 * the base class a Serializer and a background fetcher set to two minutes. read() passes those
 * copied values, along with the service's public IP and REST URL, to DBaasRestServices. The nested
 * Serializer writes a DatabaseProperties as a fixed sequence of fields and reads them back in the
 * same order.
 */
package oracle.eclipse.tools.cloud.db;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.java.internal.HttpException;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.RemoteData;

public class DBaasProperties extends RemoteData<DatabaseProperties> {
    
    /**
     * This service descriptor also supplies the public IP and REST URL on every read.
     */
    private DBaasServiceDesc dbService;    
    
    /**
     * These naming and credential fields are copied once from the profile in the constructor, so
     * later profile edits are not seen by this instance.
     */
    private String identityDomain;
    
    private String serviceName;
    
    private String connectionName;
    
    private String connectionUser;
    
    private String connectionPassword;
    
    private static final class Serializer extends RemoteData.Serializer<DatabaseProperties> {
        
        /**
         * Builds the cache id from the DBaasProperties that context() is cast to. For connection
         * "dev", user "admin" and service "db1" the id is "dev:admindbaas:db1", because no
         * separator precedes "dbaas:".
         */
        public String id() {
            DBaasProperties dbProps = (DBaasProperties) context();
            String name = dbProps.connectionName();
            String user = dbProps.connectionUser();
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append(":");
            builder.append(user);
            builder.append("dbaas:");
            builder.append( ((DBaasProperties) context()).serviceName());    
            String id = builder.toString();
            return id;
        } 
        
        @Override 
        public DatabaseProperties read( InputStream stream ) throws Exception {
            // Fields must be read in exactly the order write() emits them, and numNodes is the one
            // int, between createdBy and serviceLevel. A change to either method needs the same
            // change in the other, or cached data is misread.
            ObjectInputStream st = new ObjectInputStream(stream);
            String identityDomain = st.readUTF();
            String serviceName = st.readUTF();
            
            DatabaseProperties dbProps = new DatabaseProperties.Builder(identityDomain, serviceName)
                                     .description(st.readUTF())
                                     .version(st.readUTF())
                                     .edition(st.readUTF())
                                     .status(st.readUTF())
                                     .creationTime(st.readUTF())
                                     .createdBy(st.readUTF())
                                     .numNodes(st.readInt())
                                     .serviceLevel(st.readUTF())
                                     .memory(st.readUTF())
                                     .billingFrequency(st.readUTF())
                                     .location(st.readUTF())
                                     .backupDestination(st.readUTF())
                                     .cloudStorageContainer(st.readUTF())
                                     .sid(st.readUTF())
                                     .publicIP(st.readUTF())
                                     .pdbName(st.readUTF())
                                     .listenerPort(st.readUTF())
                                     .connectDescriptor(st.readUTF())
                                     .build();
            return dbProps;
        }
        
        @Override
        public void write( DatabaseProperties data, OutputStream stream ) 
                        throws Exception {
           
            // A null value writes nothing, so the stream stays empty, and an ObjectInputStream
            // opened on an empty stream fails while reading its header.
            if( data != null ) {
                ObjectOutputStream st = new ObjectOutputStream(stream);
                // writeUTF rejects null and strings over 65535 encoded bytes, so every string
                // property must be non-null here.
                st.writeUTF(data.identityDomain());
                st.writeUTF(data.serviceName());
                st.writeUTF(data.description());
                st.writeUTF(data.version());
                st.writeUTF(data.edition());
                st.writeUTF(data.status());
                st.writeUTF(data.creationTime());
                st.writeUTF(data.createdBy());
                st.writeInt(data.numNodes());
                st.writeUTF(data.serviceLevel());
                st.writeUTF(data.memory());
                st.writeUTF(data.billingFrequency());
                st.writeUTF(data.location());
                st.writeUTF(data.backupDestination());
                st.writeUTF(data.cloudStorageContainer());
                st.writeUTF(data.sid());
                st.writeUTF(data.publicIP());
                st.writeUTF(data.pdbName());
                st.writeUTF(data.listenerPort());
                st.writeUTF(data.connectDescriptor());  
                st.flush();
            }         
        }
    } 
    
    public DBaasProperties(DBaasServiceDesc dbService) {
        super( "Cloud Database Properties", new Serializer(), 
               new RemoteData.BackgroundFetcher( 2, TimeUnit.MINUTES ) );
        
        this.dbService = dbService;
        
        // dbService, its connection and its profile are all dereferenced here, so each of them
        // must be non-null.
        this.serviceName = dbService.getName();
               
        ICloudProfile profile = dbService.connection().profile();  
               
        this.identityDomain = profile.getIdentityDomain().content();
        
        this.connectionName = profile.getConnectionName().content();
        
        this.connectionUser = profile.getUser().content();
        
        this.connectionPassword = profile.getPassword().content();
    
    }

    public DBaasServiceDesc dbaasService() {
        return this.dbService;
    }

    public String serviceName() {
        return serviceName;
    }

    public String connectionName() {      
        return connectionName;
    }

    public String connectionUser() {
        return connectionUser;
    }
    
  
    @Override
    protected DatabaseProperties read() throws Exception {    
        try {
                    
            // A missing public IP is sent as an empty string rather than null.
            String publicIP = dbService.getPublicIP() != null? dbService.getPublicIP() : "";
            return DBaasRestServices.getDBaasInstance(identityDomain,
                                                             connectionUser,
                                                             connectionPassword,
                                                             serviceName,
                                                             publicIP, 
                                                             dbService.getRestUrl());          
        } catch (HttpException e) {
            String msg = e.getMessage();
            // The status is found by substring, so any message that contains 401, 403 or 404
            // counts. For example, "HTTP 403 Forbidden" disposes this object and returns null
            // instead of throwing.
            if (msg != null && (msg.indexOf("401") != -1 || msg.indexOf("403") != -1 || msg.indexOf("404") != -1)) {
                //Access denied or service not found: stop fetching
                dispose();
                return null;
            } else {
                throw e;
            }                
        } catch(Exception e) {
            // Other exceptions reach the caller of read() unchanged.
            throw e;
        }            
    }
    
}
