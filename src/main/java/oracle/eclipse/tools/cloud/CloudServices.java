/*
 * Keeps the list of cloud services available through one connection, fetches it in the background
 * and stores it between sessions. read() picks one source from the profile: a mobile service built
 * by reflection, a single developer service, or the TAS REST listing. Serializer writes each
 * service as a fixed sequence of fields in an object stream and rebuilds typed descriptors from
 * them. While rebuilding, it links DBaaS and JaaS services to their stored instance
 * configurations. normalize() then merges each new list with the current content, keeping existing
 * instances that compare equal and disposing every object that drops out.
 */
package oracle.eclipse.tools.cloud;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DatabaseBackupServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.dev.CloudProject;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.DevServiceDesc;
import oracle.eclipse.tools.cloud.jaas.JaasServiceActivator;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.profile.ApaasServiceDesc;
import oracle.eclipse.tools.cloud.profile.ComputeServiceDesc;
import oracle.eclipse.tools.cloud.profile.DatabaseServiceDesc;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.JaasServiceDesc;
import oracle.eclipse.tools.cloud.profile.JavaServiceDesc;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.tas.TasServiceClient;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.server.core.IServer;
import org.osgi.framework.Bundle;

/**
 * Lookups here scan content() from the start and return the first match.
 */
public final class CloudServices extends RemoteList<CloudService>
{
    /**
     * Set once by the constructor; every source and the serializer take the profile from it.
     */
    private CloudConnection connection;
    
    /**
     * Stores an int count, then for each service its name, class name, activated flag, URL map as
     * text and admin flag. These are followed by seven DBaaS fields or by a service type string,
     * depending on the class. read must consume fields in exactly the order write produces them.
     */
    private static final class Serializer extends RemoteData.Serializer<List<CloudService>>
    {
        private static final String MCS_SERVICE_CLASS_NAME = "oracle.eclipse.tools.cloud.mobile.MobileCloudService";

        /**
         * Combines the connection name and the profile user, e.g. connection c1 with user u gives
         * c1:u.
         */
        public String id()
        {
            final CloudConnection conn = ( (CloudServices) context() ).connection();
            final String name = conn.name();
            final String user = conn.profile().getUser().content();
            final String id = name + ":" + user;
            
            return id;
        }

        @SuppressWarnings( "unchecked" )
        @Override
        public List<CloudService> read( final InputStream stream ) throws Exception
        {
            final CloudServices context = (CloudServices) context();
            final CloudConnection connection = context.connection();
            final ICloudProfile profile = connection.profile();
            final ListFactory<CloudService> servicesListFactory = ListFactory.start();
            
            // A disposed profile yields an empty list without touching the stream.
            if (profile.disposed())
                return servicesListFactory.result();
            
            final ObjectInputStream st = new ObjectInputStream( stream );
            final int size = st.readInt();
            
            for( int i = 0; i < size; i++ )
            {
                try
                {
                    final String name = st.readUTF();
                    final String type = st.readUTF();
                    boolean isActivated = st.readBoolean();
                    final String urls = st.readUTF();
                    final boolean isAdminUser = st.readBoolean();
                    CloudService sd = null;
                    // Rebuilds the map from the text form written by toString, e.g. A=x;B=y;
                    // becomes {A=x, B=y}.
                    Map<String, String> serviceInstanceUrls = toMap( urls );
                    
                    // Any record carrying a MYSERVICES_HOME entry updates the connection, so with
                    // several such records the last one read wins.
                    if( serviceInstanceUrls.get( "MYSERVICES_HOME" ) != null )
                    {
                        connection.setMyServicesUrl( serviceInstanceUrls.get( "MYSERVICES_HOME" ) );
                    }
                    
                    // The type tag is the descriptor's class name, so dispatch compares it against
                    // each class name; an unknown name falls through to the generic branch at the
                    // end.
                    if( type.equals( JavaServiceDesc.class.getName() ) )
                    {
                        sd = new JavaServiceDesc(connection, name, serviceInstanceUrls);
                    }
                    else if( type.equals( DatabaseServiceDesc.class.getName() ) )
                    {
                        sd = new DatabaseServiceDesc(connection, name, serviceInstanceUrls);
                    }
                    else if( type.equals( DevServiceDesc.class.getName() ) )
                    {
                        sd = new DevServiceDesc( connection, name, serviceInstanceUrls );
                        sd.setActivated( true );
                        
                        String dcsUrl = ( (DevServiceDesc) sd ).getRestUrl();
                        String defaultDcsBase = profile.getDevCloudBaseUrl().content();
                        
                        if( dcsUrl != null && ! dcsUrl.startsWith( defaultDcsBase ) )
                        {
                            final URI uri = new URI( dcsUrl );
                            final String dcsBaseUrl = dcsUrl.substring( 0, dcsUrl.indexOf( "://" ) + 3 ) + uri.getHost();
                            
                            profile.setDevCloudBaseUrl( dcsBaseUrl );
                        }
                        
                        String dcsBaseUrl = profile.getDevCloudBaseUrl().content();
                        
                        // A base outside the public cloud domain suffix marks the descriptor
                        // internal; this reads the base after the possible reset above.
                        if( dcsBaseUrl != null && ! dcsBaseUrl.endsWith( ".oraclecloud.com" ) )
                        {
                            ( (DevServiceDesc) sd ).setInternal( true );
                        }
                        
                        String defaultDcsEcUrl = profile.getDevCloudEcUrl().content();
                        
                        if( dcsUrl != null )
                        {
                            profile.setDevCloudEcUrl( defaultDcsEcUrl );
                        }
                    }
                    else if( type.equals( StorageServiceDesc.class.getName() ) )
                    {
                        sd = new StorageServiceDesc( connection, name, serviceInstanceUrls );
                    }
                    else if( type.equals( MessagingServiceDesc.class.getName() ) )
                    {
                        sd = new MessagingServiceDesc( connection, name, serviceInstanceUrls );
                    }
                    else if( type.equals( ApaasServiceDesc.class.getName() ) )
                    {
                        sd = new ApaasServiceDesc( connection, name, serviceInstanceUrls );
                    }
                    else if( type.equals( MCS_SERVICE_CLASS_NAME ) )
                    {
                        // The mobile service class lives in a separate bundle and is constructed
                        // by reflection through its seven-argument constructor. A missing bundle
                        // or class throws, and the per-record catch skips the service.
                        final Bundle bundle = Platform.getBundle( "oracle.eclipse.tools.cloud.mobile" );
                        final Class<?> cl = bundle.loadClass( MCS_SERVICE_CLASS_NAME );
                        final Constructor ctor = cl.getConstructor( Object.class, String.class, Map.class, String.class, String.class, String.class, String.class );
                        
                        String mcsBaseUrl = serviceInstanceUrls.get("APP");
                        
                        // Strips the last path segment of the APP URL, e.g. base/x/app becomes
                        // base/x; when the URL ends in a slash, only that slash is removed.
                        int n = mcsBaseUrl.lastIndexOf( "/" );
                        
                        mcsBaseUrl = mcsBaseUrl.substring( 0, n );
                        
                        final String domain = connection.profile().getIdentityDomain().content();
                        final String user = connection.profile().getUser().content();
                        final String passwd = connection.profile().getPassword().content();
                        
                        sd = (CloudService) ctor.newInstance( connection, name, serviceInstanceUrls, mcsBaseUrl, domain, user, passwd );
                    }
                    else if( type.equals( ComputeServiceDesc.class.getName() ) )
                    {
                        sd = new ComputeServiceDesc( connection, name, serviceInstanceUrls );
                    }
                    else if( type.equals( JaasServiceDesc.class.getName() ) )
                    {
                        // A JaaS service is kept only when the profile holds a configuration with
                        // the same name; otherwise sd stays null and the record is dropped.
                        final IJaasInstanceConfig cfg = findJaasInstanceConfig( connection.profile(), name );
                        
                        if (cfg != null)
                        {
                            sd = new JaasServiceDesc( connection, name, serviceInstanceUrls );
                            
                            JaasServiceDesc jaas = (JaasServiceDesc)sd;
                            
                            jaas.setJaasConfig( cfg );
                            
                            final WeblogicServer wls = jaas.weblogicServer();
                            
                            if(wls != null)
                            {
                                // A tunnel failure is only logged, so the service is still listed.
                                try 
                                {
                                    int localPort = wls.getPort();
                                    
                                    JaasServiceActivator.startSshTunnel(cfg, localPort);
                                }
                                catch (Exception ex)
                                {
                                    CloudPlugin.log(ex);
                                }
                            }
                        }
                    }
                    else if ( type.equals( DBaasServiceDesc.class.getName()) )
                    {
                        // DBaaS records carry seven extra fields right after the common ones, in
                        // the order write emits them.
                        final String version = st.readUTF();
                        final String edition = st.readUTF();
                        final String publicIP = st.readUTF();
                        final String port = st.readUTF();
                        final String sid = st.readUTF();
                        final String connectDescriptor = st.readUTF();
                        final String pdb = st.readUTF();
                        DBaasServiceDesc dbsd = new DBaasServiceDesc( connection, name, serviceInstanceUrls, version, edition, connectDescriptor);
                        
                        dbsd.setPublicIP(publicIP);
                        dbsd.setPort(port);
                        dbsd.setSID(sid);
                        // NULL is the marker written for an absent PDB name, so in that case the
                        // name stays unset.
                        if (!pdb.equals("NULL"))
                            dbsd.setPDBName(pdb);
                        
                        sd = dbsd;
                        
                        IDBaasInstanceConfig cfg = findDbaasInstanceConfig(connection.profile(), dbsd);
                        
                        // With no matching configuration, a new one is created under a time-based
                        // id and saved at once, so later reads find it by name.
                        if (cfg == null)
                        {
                            cfg = connection.profile().getDbaasInstances().insert();
                            cfg.setId("CLOUD_DBAAS_" + System.currentTimeMillis());
                            cfg.setName(name);
                            cfg.resource().save();
                        }
                        
                        // Activate only if there is a user name provided...
                        isActivated = ! cfg.getUserName().empty();
                        dbsd.setDbaasConfig( cfg );
                    }
                    else if ( type.equals( DatabaseBackupServiceDesc.class.getName()) )
                    {
                        sd = new DatabaseBackupServiceDesc(connection, name, serviceInstanceUrls);
                    }
                    else
                    {
                        // Any other class name, including plain CloudService, is followed by a
                        // service type string. A failure to read it is printed, and the service is
                        // kept without a type.
                        sd = new CloudService( connection, name, serviceInstanceUrls );
                        
                        try
                        {
                            final String serviceType = st.readUTF();
                        
                            sd.setServiceType( serviceType );
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    
                    // Applied last, so the stored flag replaces any activation set while the
                    // descriptor was built; for DBaaS it is the value recomputed from the config.
                    if( sd != null )
                    {
                        sd.setActivated( isActivated );
                        sd.setAdminUser( isAdminUser );
                        servicesListFactory.add( sd );
                    }
                }
                catch( Exception e )
                {
                    // better skip this service ...
                    if( OracleCloudTools.isDebugMode() )
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            // Passes the decoded list through the outer read, which may prepend a developer
            // service.
            return context.read( servicesListFactory.result() );
        }

        @SuppressWarnings( "unchecked" )
        @Override
        public void write( final List<CloudService> data, final OutputStream stream ) throws Exception
        {
            final ObjectOutputStream st = new ObjectOutputStream( stream );
            st.writeInt( data.size() );
            
            for( Object service : data )
            {
                if( service instanceof CloudService )
                {
                    final CloudService sd = (CloudService)service;
                    st.writeUTF( sd.getName() );
                    // The class name is the type tag that read dispatches on.
                    st.writeUTF( sd.getClass().getName() );
                    final Boolean isActivated = sd.isActivated();
                    st.writeBoolean( isActivated );
                    st.writeUTF( toString( sd.getUrls() ) );
                    st.writeBoolean( sd.isAdminUser() );
                    
                    if ( sd instanceof DBaasServiceDesc )
                    {
                        final DBaasServiceDesc dbsd = (DBaasServiceDesc) sd;
                        
                        st.writeUTF( dbsd.getVersion() );
                        st.writeUTF( dbsd.getEdition() );
                        st.writeUTF( dbsd.getPublicIP() );
                        st.writeUTF( dbsd.getPort() );
                        st.writeUTF( dbsd.getSID() );
                        st.writeUTF( dbsd.getConnectDescriptor() );
                        
                        // writeUTF needs a string, so an absent PDB name is written as the NULL
                        // marker that read checks for.
                        if (dbsd.getPDBName() != null)
                            st.writeUTF( dbsd.getPDBName() );
                        else
                            st.writeUTF( "NULL" );
                    }
                        
                    // Only the exact CloudService class gets a service type, matching the generic
                    // branch of read; subclasses are excluded.
                    if( sd.getClass().getName().equals( CloudService.class.getName() ) )
                    {
                        st.writeUTF( sd.getServiceType() );
                    }
                }
            }
            
            st.flush();
        }
        
        /**
         * Parses semicolon-separated key=value text into a map sorted by key. Pieces without = are
         * skipped, and only the text between the first and second = of a piece becomes the value.
         */
        private Map<String, String> toMap( final String urls )
        {
            final Map<String, String> ret = new TreeMap<String, String>();
            
            for( String e : urls.split( ";" ) )
            {
                if( e.contains( "=" ) )
                {
                    String[] kv = e.split( "=", -1 );
                    
                    ret.put( kv[ 0 ], kv[ 1 ] );
                }
            }
            
            return ret;
        }
        
        /**
         * Inverse of toMap, writing entries in map order, e.g. {A=x, B=y} gives A=x;B=y;.
         */
        private String toString( final Map<String, String> serviceInstanceUrls )
        {
            final StringBuilder ret = new StringBuilder();
            
            for( Map.Entry<String, String> e : serviceInstanceUrls.entrySet() )
            {
                ret.append( e.getKey() + "=" + e.getValue() + ";" );
            }
            
            return ret.toString();
        }
    }
    
    CloudServices( final CloudConnection connection )
    {
        // The background fetcher refreshes the list every five minutes.
        super( "Oracle Cloud Services", new Serializer(), new RemoteData.BackgroundFetcher( 5, TimeUnit.MINUTES ) );
        
        this.connection = connection;
    }
    
    public CloudConnection connection()
    {
        return this.connection;
    }
    
    /**
     * Returns the first service whose name equals the given one, or null for a null name or no
     * match.
     */
    public CloudService find( final String name )
    {
        if( name != null )
        {
            for( CloudService service : content() )
            {
                if( name.equals( service.getName() ) )
                {
                    return service;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Resolves the service behind a server in three steps. A cloud runtime adapter points to a
     * Java service; otherwise it looks for a JaaS service whose WebLogic server has the same id,
     * then for an APaaS service named in the server's INSTANCE_ID attribute.
     */
    public CloudService getServiceDesc( final IServer server )
    {
        //try Java service
        OracleCloudRuntime crt = server.getRuntime() == null ? null : server.getRuntime().getAdapter( OracleCloudRuntime.class );

        if (crt == null)
        {
            //try JaaS service
            for( Object service : content() )
            {
                if( service instanceof JaasServiceDesc )
                {
                    final JaasServiceDesc sd = (JaasServiceDesc) service;
                    final WeblogicServer wls = sd.weblogicServer();
                    
                    if( wls != null )
                    {
                        IServer server2 = wls.getServer();
    
                        // Servers are matched by id rather than by object identity.
                        if( Objects.equals( server.getId(), server2.getId() ) )
                        {
                            return sd;
                        }
                    }
                }
            }
            
            //try Apaas service
            String apaasInstanceId = server.getAttribute("INSTANCE_ID", (String) null);
            if( apaasInstanceId != null )
            {
                for (Object service : content())
                {
                    if (service instanceof ApaasServiceDesc)
                    {
                        final ApaasServiceDesc sd = (ApaasServiceDesc) service;
                        final String id = sd.getName();
                        // Matching is by substring, so an instance id abc-svc1 matches a service
                        // named svc1, and the first such service in content order wins.
                        if (apaasInstanceId.contains( id ))
                        {
                            return sd;
                        }
                    }
                }
            }
            return null;
        }
        
        final String profileId = crt.getConfig().getProfileId().content();
        final String jcsName = crt.getConfig().getService().content();
        
        // A runtime configured for another profile never resolves here, even when a service of the
        // same name exists.
        if( this.connection().profile().getId().content().equals( profileId ) )
        {
            for( Object service : content() )
            {
                if( service instanceof JavaServiceDesc )
                {
                    final JavaServiceDesc sd = (JavaServiceDesc) service;
                    
                    if( sd.getName().equals( jcsName ))
                    {
                        return sd;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns an empty list once this list is disposed; otherwise copies what the TAS client
     * returns.
     */
    private List<CloudService> getServiceListsFromTAS()
    {
        final ListFactory<CloudService> servicesListFactory = ListFactory.start();
        
        if (! disposed())
        {
            final TasServiceClient tasServiceClient = new TasServiceClient(connection);
            final List<CloudService> ret = tasServiceClient.getServices(null );
            
            for (CloudService svc : ret)
            {
                servicesListFactory.add(svc);
            }
        }
        
        return servicesListFactory.result();
    }

    /**
     * Chooses one source from the profile: a mobile base URL wins, then a developer EC URL with no
     * TAS URL, and otherwise the TAS listing.
     */
    @Override
    protected List<CloudService> read() throws Exception
    {
        final ICloudProfile devProfile = connection.profile();
        
        if (! devProfile.getMcsBaseUrl().empty())
        {
            final Bundle bundle = Platform.getBundle( "oracle.eclipse.tools.cloud.mobile" );
            final Class<?> cl = bundle.loadClass( "oracle.eclipse.tools.cloud.mobile.MobileCloudService" );
            
            String baseUrl = devProfile.getMcsBaseUrl().content();
            
            final Constructor ctor = cl.getConstructor( Object.class, String.class, Map.class, String.class, String.class, String.class, String.class);
            final CloudService service = (CloudService) ctor.newInstance( connection, "MCS", Collections.emptyMap(), baseUrl, devProfile.getIdentityDomain().content(), devProfile.getUser().content(), devProfile.getPassword().content());
            // The mobile service is returned alone when it validates; otherwise the list is empty.
            final boolean isValid = service.validate();
            
            if (isValid)
                return ListFactory.singleton(service);
            else 
                return Collections.emptyList();
        }
        else if (! devProfile.getDevCloudEcUrl().empty() && devProfile.getTasUrl().empty())
        {
            // The developer service is listed only when fetching its projects returns a non-null
            // list.
            final ListFactory<CloudService> servicesListFactory = ListFactory.start();
            final DevServiceDesc devService = newDevServiceDesc();
            final List<CloudProject> ret = DevCloudCore.getCloudProjects(devService);
            
            if( ret != null )
            {
                servicesListFactory.add( devService );
            }
            
            return servicesListFactory.result();
        }
        else
        {
            // Debug mode also logs the source and prepares HTTPS connections before the call.
            if( OracleCloudTools.isDebugMode() )
            {
                CloudPlugin.logInfo( "Retrieving Cloud services information with TAS REST API..." );
                OracleCloudTools.setupHttpsURLConnection();
            }
            
            final List<CloudService> allServices = getServiceListsFromTAS();
            
            // If the profile was disposed during the fetch, the fetched descriptors are disposed
            // and an empty list is returned.
            if (devProfile.disposed())
            {
                for ( CloudService item : allServices )
                    item.dispose();
                
                return new ArrayList<CloudService>();
            }
            else
            {
                return allServices;
            }
        }
    }

    /**
     * Builds a developer service from the profile, e.g. base B and domain d give REST B/ and APP
     * B/d/; the slash is added only when missing.
     */
    private DevServiceDesc newDevServiceDesc()
    {
        final ICloudProfile devProfile = connection.profile();
        final String idDomain = devProfile.getIdentityDomain().content();
        String dcsUrl = devProfile.getDevCloudBaseUrl().content();
        
        dcsUrl = dcsUrl.endsWith( "/" ) ? dcsUrl: (dcsUrl+'/');
        
        final Map<String, String> serviceInstanceUrls = new TreeMap<String, String>();
        
        serviceInstanceUrls.put( "REST", dcsUrl );
        serviceInstanceUrls.put("APP", dcsUrl + idDomain + "/" );
        
        final DevServiceDesc devService = new DevServiceDesc( connection, idDomain, serviceInstanceUrls );
        
        devService.setInternal( true );
        
        return devService;
    }
    
    /**
     * Copies the decoded services, putting a developer service first when the condition below
     * holds.
     */
    private List<CloudService> read( final List<CloudService> services ) throws Exception
    {
        final ICloudProfile profile = connection.profile();
        final ListFactory<CloudService> servicesListFactory = ListFactory.start();
        
        /*
         * This code can only run if Dev Cloud debug mode is enabled and the
         * Dev Cloud URL differs from the default; in this case a new
         * DevServiceDesc is created and added.
         */
        final String devCloudUrl = profile.getDevCloudBaseUrl().content();
        final String defaultDevCloudUrl = profile.getDevCloudBaseUrl().getDefaultContent();
        
        if( OracleCloudTools.isDevCloudDebugMode() && ! devCloudUrl.equals( defaultDevCloudUrl ) )
        {
            final DevServiceDesc dcs = newDevServiceDesc();
            
            servicesListFactory.add( dcs );
        }
        
        for( CloudService sd : services )
        {
            servicesListFactory.add( sd );
        }
        
        return servicesListFactory.result();
    }
    
    /**
     * Returns the first JaaS configuration with the given name, or null when none matches or the
     * profile is disposed; name must not be null.
     */
    public static IJaasInstanceConfig findJaasInstanceConfig( final ICloudProfile profile, final String name )
    {
        if (profile.disposed())
            return null;
        
        for (final IJaasInstanceConfig jaasCfg : profile.getJaasInstances())
        {
            String cfgName = jaasCfg.getName().content();
            
            if (name.equals( cfgName ))
            {
                // When the password is not held in the model, the passphrase and password are
                // loaded from secure storage, and each is set only if non-empty.
                if (jaasCfg.getPassword().content() == null)
                {
                    String pathName = OracleCloudTools.getPathInSecureStorage(jaasCfg, "passphrase");
                    String passPhrase = OracleCloudTools.getSecurePassword(pathName);
                    
                    if (passPhrase != null && passPhrase.length() > 0)
                        jaasCfg.setPassphrase(passPhrase);
                    
                    pathName = OracleCloudTools.getPathInSecureStorage(jaasCfg, "password");
                    String password = OracleCloudTools.getSecurePassword(pathName);
                    if (password != null && password.length() > 0)
                        jaasCfg.setPassword(password);
                }
                return jaasCfg;
            }
        }
        
        return null;
    }
    
    /**
     * Same lookup as findJaasInstanceConfig, keyed on the DBaaS service's name.
     */
    public static IDBaasInstanceConfig findDbaasInstanceConfig(final ICloudProfile profile, final DBaasServiceDesc dbSvc)
    {
        if (profile.disposed())
            return null;
        
        final String name = dbSvc.getName();
        
        for (final IDBaasInstanceConfig dbaasCfg : profile.getDbaasInstances())
        {
            String cfgName = dbaasCfg.getName().content();
            
            if (name.equals( cfgName ))
            {
                if (dbaasCfg.getPassword().content() == null)
                {
                    String pathName = OracleCloudTools.getPathInSecureStorage(dbaasCfg, "passphrase");
                    String passPhrase = OracleCloudTools.getSecurePassword(pathName);
                    
                    if (passPhrase != null && passPhrase.length() > 0)
                        dbaasCfg.setPassphrase( passPhrase );
                    
                    pathName = OracleCloudTools.getPathInSecureStorage( dbaasCfg, "password" );
                    String password = OracleCloudTools.getSecurePassword(pathName);
                    if (password != null && password.length() > 0)
                        dbaasCfg.setPassword( password );
                }
                
                return dbaasCfg;
            }
        }
        
        return null;
    }
    
    /**
     * Merges a newly read list with the current content using equals and hashCode. Equal items
     * keep the existing instance and the new copy is disposed; existing items missing from the new
     * list are disposed too. E.g. existing [A, B] and new [A2, C], with A2 equal to A, give [A,
     * C], disposing A2 and B.
     */
    protected List<CloudService> normalize( final List<CloudService> content )
    {
        final ListFactory<CloudService> normalizedListFactory = ListFactory.start();
        
        // Once this list is disposed, every incoming item is disposed and an empty list is
        // returned.
        if ( disposed() )
        {
            for ( CloudService item : content )
                item.dispose();
            
            return normalizedListFactory.result();
        }
        
        List<CloudService> existingItemList = content();
        
        // Maps each existing item to itself so that an equal new item can retrieve the existing
        // instance.
        Map<CloudService , CloudService> existingItemMap = new HashMap<CloudService , CloudService>();
        for( CloudService item : existingItemList )
        {
            existingItemMap.put( item, item );
        }
        
        int equalItemCount = 0;
        for( CloudService item : content )
        {
            CloudService normalizedItem = existingItemMap.get( item );
            
            if( normalizedItem == null )
            {
                normalizedItem = item;
            }
            else
            {
                item.dispose();
                equalItemCount++;
                
                // Removing the match leaves only unmatched existing items in the map, and a second
                // equal new item is then kept as it is.
                existingItemMap.remove( item );
            }
            
            normalizedListFactory.add( normalizedItem );
        }
        
        // When every item matched on both sides, the existing list object is returned unchanged,
        // e.g. existing [A] and new [A2].
        if ( existingItemList.size() == equalItemCount && content.size() == equalItemCount )
        {
            return existingItemList;
        }
        
        // What remains had no counterpart in the new list and is disposed.
        Set<CloudService> remainingItems = existingItemMap.keySet();
        
        for ( CloudService item : remainingItems )
            item.dispose();
        
        return normalizedListFactory.result();
    }
}
