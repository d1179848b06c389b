/*
 * Represents one database cloud service in the workbench. It holds connection details (version,
 * edition, IP, port, SID, PDB, connect descriptor), a DBaasOracleDatabase built from itself, and a
 * lazily created DBaasProperties that fetches the remote status. The constructor builds a listener
 * that sets the terminating flag when the fetched status reads "Terminating"; properties()
 * attaches that listener the first time it is called, and dispose() releases the properties under
 * the same lock. Action filters query the object through testAttribute ("isDbRunning"),
 * isTerminating and isConnected, while equality rests on the cloud profile object and the connect
 * descriptor.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.ImageData;
import org.eclipse.sapphire.Listener;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class DBaasServiceDesc extends CloudService implements IActionFilter, TerminatingFilter, ConnectionStateFilter, IWorkbenchAdapter {

    private static final ImageData IMG_DATABASE_SERVICE = ImageData.readFromClassLoader( DBaasServiceDesc.class, "images/DatabaseService.png" ).required(); //$NON-NLS-1$
    private static final ImageData IMG_DATABASE_SERVICE_INACTIVE = ImageData.readFromClassLoader( DBaasServiceDesc.class, "images/DatabaseServiceInactive.png" ).required(); //$NON-NLS-1$
    private String version;
    private String edition;

    private String publicIP;
    private String port;
    private String sid;
    private String pdbName;
    private String connectDescriptor;
    private DBaasOracleDatabase oracleDatabase;

    private DBaasProperties dbaasProperties;

    /**
     * Created in the constructor but attached to DBaasProperties only inside properties(), so no
     * status events are seen before that first call.
     */
    private Listener stateListener;
    private boolean isTerminating = false;
    /**
     * Guarded by this object's monitor through the synchronized accessors below.
     */
    private boolean reconnecting = false;

    private final String url;

    /**
     * Stays null until setDbaasConfig is called; getUser and getPassword read from it.
     */
    private IDBaasInstanceConfig dbaas = null;

    public IDBaasInstanceConfig getDbaasConfig() {
        return dbaas;
    }

    public void setDbaasConfig( IDBaasInstanceConfig dbaas ) {
        this.dbaas = dbaas;
    }

    public DBaasServiceDesc( final CloudConnection connection, final String name, final Map<String, String> serviceInstanceUrls, final String version,
            final String edition, final String connectDescriptor) {
        super( connection, name, serviceInstanceUrls );

        // Looked up under the key ADMIN_CONSOLE in the urls map inherited from CloudService;
        // Map.get yields null when the key is absent, and that null is what getWebPortalUrl then
        // returns.
        this.url = this.urls.get( "ADMIN_CONSOLE" );

        this.version = version;
        this.edition = edition;
        this.connectDescriptor = connectDescriptor;
        this.oracleDatabase = new DBaasOracleDatabase( this );

        // Starts inactive, so getImage shows the inactive icon until something calls
        // setActivated(true).
        setActivated( false );

        // marks the service as terminating once the fetched status says so
        this.stateListener = new FilteredListener<RemoteData.ContentEvent>() {

            @Override
            protected void handleTypedEvent( final RemoteData.ContentEvent event ) {

                final DBaasProperties serviceProps = (DBaasProperties) event.data();
                if( serviceProps.available() ) {
                    final String status = serviceProps.content().status();
                    // The listener only ever sets the flag to true; a later status such as
                    // "Running" leaves it as it was. The cast assumes the event data is a
                    // DBaasProperties whose content is a DatabaseProperties.
                    if( status != null && status.equals( "Terminating" ) ) {
                        DBaasServiceDesc.this.setTerminating( true );
                    }
                }
            }
        };
    }

    public ImageData getImage() {
        return isActivated() ? IMG_DATABASE_SERVICE : IMG_DATABASE_SERVICE_INACTIVE;
    }

    @Override
    public String getTypeLabel() {
        return "Database";
    }

    public int getCategory() {
        return 60;
    }

    public DBaasOracleDatabase getOracleDatabase() {
        return this.oracleDatabase;
    }

    public void setVersion( final String version ) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public void setEdition( final String edition ) {
        this.edition = edition;
    }

    public String getEdition() {
        return this.edition;
    }

    public void setPublicIP( final String publicIP ) {
        this.publicIP = publicIP;
    }

    public String getPublicIP() {
        return this.publicIP;
    }

    public void setPort( final String port ) {
        this.port = port;
    }

    public String getPort() {
        return this.port;
    }

    public void setSID( final String sid ) {
        this.sid = sid;
    }

    public String getSID() {
        return this.sid;
    }

    public void setPDBName( final String pdb ) {
        this.pdbName = pdb;
    }

    public String getPDBName() {
        return this.pdbName;
    }

    /**
     * Requires setDbaasConfig to have supplied a config first; the name comes from that config's
     * UserName value, and getPassword below has the same precondition.
     */
    public String getUser() {
        return dbaas.getUserName().content();
    }

    public String getPassword() {
        return dbaas.getPassword().content();
    }

    public void setConnectDescriptor( final String conn ) {
        this.connectDescriptor = conn;
    }

    public String getConnectDescriptor() {
        return this.connectDescriptor;
    }

    /**
     * Creates the properties object once per instance under this object's lock and attaches
     * stateListener at that moment, so the listener is attached exactly once however many threads
     * call this.
     */
    public DBaasProperties properties() {
        synchronized( this ) {
            if( this.dbaasProperties == null ) {
                this.dbaasProperties = new DBaasProperties( this );
                this.dbaasProperties.attach( this.stateListener );
            }
            return this.dbaasProperties;
        }
    }

    @Override
    public boolean equals( final Object obj ) {
        if( obj instanceof DBaasServiceDesc ) {
            final DBaasServiceDesc newDbSd = (DBaasServiceDesc) obj;

            // Profiles are compared by identity, not equals: two services match only when they
            // come from the very same profile object and have equal connect descriptors.
            final ICloudProfile profile1 = connection().profile();
            final ICloudProfile profile2 = newDbSd.connection().profile();
            if( profile1 != profile2 ) {
                return false;
            }
            return newDbSd == this || ( getConnectDescriptor() != null && getConnectDescriptor().equals( newDbSd.getConnectDescriptor() ) );
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing only the connect descriptor keeps equal objects, which always share a
        // descriptor, consistent; the profile is left out of the hash.
        final String connectStr = this.getConnectDescriptor();
        if( connectStr != null ) {
            return connectStr.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean testAttribute( final Object target, final String name, final String value ) {
        if( target instanceof DBaasServiceDesc ) {
            // Only the "isDbRunning" attribute is recognised; any other name, or a target of
            // another type, yields false, and the value argument is never read.
            if( name.equals( "isDbRunning" ) ) {
                final DBaasServiceDesc dbService = (DBaasServiceDesc) target;
                final DBaasProperties serviceProps = dbService.properties();
                if( !serviceProps.available() ) {
                    // When no content is available yet, a fetch is started before the status is
                    // read; true comes back only for the exact, case-sensitive status "Running".
                    serviceProps.fetch( false );
                }
                final String status = serviceProps.content().status();
                if( status != null && status.equals( "Running" ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isTerminating() {
        return this.isTerminating;
    }

    @Override
    public void setTerminating( final boolean val ) {
        this.isTerminating = val;
    }

    public synchronized boolean reconnecting() {
        return this.reconnecting;
    }

    public synchronized void setReconnecting( final boolean reconnecting ) {
        this.reconnecting = reconnecting;
    }

    @Override
    public Object[] getChildren( final Object o ) {
        return null;
    }

    @Override
    public ImageDescriptor getImageDescriptor( final Object object ) {
        return null;
    }

    @Override
    public String getLabel( final Object o ) {
        // For a service named "orcl" this yields "Database[orcl]"; children, parent and image
        // descriptor are all null, so the label is the only thing supplied to the workbench.
        return new StringBuilder( "Database[" ).append( getName() ).append( "]" ).toString();
    }

    @Override
    public Object getParent( final Object o ) {
        return null;
    }

    public boolean isConnected() {
        // If the database is not available, false is returned without asking its connection
        // profile for a state.
        if( this.oracleDatabase.available() ) {
            // connection state 1 means connected
            if( this.oracleDatabase.getConnectionProfile().getConnectionState() == 1 ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setActivated( final boolean val ) {
        super.setActivated( val );
    }

    @Override
    public boolean isActivated() {
        return super.isActivated();
    }

    public String getWebPortalUrl() {
        return this.url;
    }

    @Override
    public void dispose() {
        // Holding the same lock as properties() keeps disposal from interleaving with the lazy
        // creation; properties that were never created are skipped.
        synchronized( this ) {
            super.dispose();
            if( this.dbaasProperties != null ) {
                this.dbaasProperties.dispose();
            }
        }
    }
}
