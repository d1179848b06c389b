/*
 * Talks to a database cloud service's REST API with the credentials held in a cloud profile. It
 * lists instances and records them in the profile, checks that an endpoint answers, creates,
 * deletes, starts or stops an instance, and reads one instance's properties. Every call builds an
 * OracleCloudRestClient from the profile's user, password and identity domain, then forms a URL by
 * appending the identity domain (and, for one instance, "/" plus its name) to a base URL.
 * Responses are parsed by Jackson into untyped maps. Create requests are serialised from the
 * nested DBaasInstance and DBaasParams classes.
 */
package oracle.eclipse.tools.cloud.db;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.java.internal.HttpException;
import oracle.eclipse.tools.cloud.java.internal.OracleCloudRestClient;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.MasterConversionService;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Status;

@SuppressWarnings("restriction")
public class DBaasRestServices {
    /**
     * Supplies the profile read by getServices and is handed to every DBaasServiceDesc it builds.
     */
    private CloudConnection connection;
    private String dbaasRestBase;
    /**
     * Instance-collection URL built once in the constructor; getServices appends the identity
     * domain to it, and it is also stored as the "REST" entry of each service's URL map.
     */
    private String dbaasRestUrl;
    /**
     * Content type sent with every GET and POST in this class.
     */
    private static String JSON_CONTENT_TYPE = "application/json";

    public DBaasRestServices( final CloudConnection connection, final String restUrlBase ) {
        this.connection = connection;
        this.dbaasRestBase = restUrlBase;
        this.dbaasRestUrl = restUrlBase + "paas/service/dbcs/api/v1.1/instances/";
    }

    /**
     * Lists the instances in two stages: one GET for the collection, then one GET per instance for
     * its details. A disposed profile yields an empty list. Any exception, including a missing
     * JSON key, is logged and ends the loop, so the caller gets whatever services were collected
     * up to that point rather than an error.
     */
    public List<CloudService> getServices( final String adminConsole, final IProgressMonitor mon ) {
        List<CloudService> dbaasServices = new ArrayList<>();

        ICloudProfile profile = this.connection.profile();
        if( profile.disposed() ) {
            return dbaasServices;
        }

        String user = profile.getUser().content();
        String pwd = profile.getPassword().content();
        // The identity domain is lowercased here and used in that form both for the client and for
        // the URL path.
        String identityDomain = ( profile.getIdentityDomain().content() ).toLowerCase();

        OracleCloudRestClient client = new OracleCloudRestClient( identityDomain, user, pwd );

        ObjectMapper mapper = new ObjectMapper();

        try {
            String restEndpoint = this.dbaasRestUrl + identityDomain;
            URI uri = new URI( restEndpoint );

            // The collection response is a JSON object whose "services" array holds one map per
            // instance, each carrying a "service_uri" that addresses its detail resource.
            byte [] result = client.doGet( uri, null, JSON_CONTENT_TYPE, null );
            String str = new String( result );
            Map<String, Object> dbaasService = mapper.readValue( str, Map.class );
            List<Object> services = (List<Object>) dbaasService.get("services");

            Iterator it = services.iterator();
            // Disposal is checked on every pass so that closing the profile while the requests run
            // stops the loop.
            while( it.hasNext() && !profile.disposed() ) {
                Map<String, Object> service = (Map<String, Object>) it.next();
                // service_name, version and service_uri are required; a missing key throws
                // NullPointerException, which the catch below turns into a logged error.
                String serviceName = service.get("service_name").toString();
                String version = service.get("version").toString();
                
                String serviceUriStr = service.get("service_uri").toString();
                URI serviceUri = new URI( serviceUriStr );

                // Second request, for this instance's detail document, which carries the
                // connection data missing from the collection entry.
                byte [] serviceDetail = client.doGet( serviceUri, null, JSON_CONTENT_TYPE, null );
                String detailStr = new String( serviceDetail );

                Map<String, Object> detailService = mapper.readValue( detailStr, Map.class );
                // sid, edition and listenerPort are required in the detail document, while pdbName
                // may be absent and then stays null.
                String sid = detailService.get("sid").toString();
                String edition = detailService.get("edition").toString();
                String port = detailService.get("listenerPort").toString();
                Object pdbNameObj = detailService.get("pdbName");
                String pdbName = pdbNameObj != null ? pdbNameObj.toString() : null;

                String emUrl = detailService.get("em_url") != null ? detailService.get("em_url").toString() : "";
                if( emUrl.endsWith("/em") )
                    emUrl = emUrl.substring(0, emUrl.length() - 3);

                String publicIp = OracleCloudRestClient.getHost(emUrl);
                String connectDesc = detailService.get("connect_descriptor") != null ? detailService.get("connect_descriptor").toString() : "";
                // Sorted map of named URLs for the service descriptor: the admin console passed in
                // by the caller and the REST collection URL.
                Map<String, String> serviceInstanceUrls = new TreeMap<>();
                serviceInstanceUrls.put( "ADMIN_CONSOLE", adminConsole );
                serviceInstanceUrls.put( "REST", this.dbaasRestUrl );

                DBaasServiceDesc dbService = new DBaasServiceDesc( this.connection, serviceName, serviceInstanceUrls, version, edition, connectDesc );

                // Records whether a config entry was inserted, so the profile is saved only when
                // its content changed.
                boolean foundNew = false;
                // Checked again right before the profile model is read or changed, since disposal
                // can happen during the detail request.
                if( profile.disposed() ) {
                    return dbaasServices;
                }
                // A service without a stored config gets a new entry, identified by a prefix plus
                // the current time in milliseconds and named after the service.
                IDBaasInstanceConfig dbaas = CloudServices.findDbaasInstanceConfig(profile, dbService);
                if( dbaas == null) {
                    foundNew = true;
                    dbaas = profile.getDbaasInstances().insert();
                    dbaas.setId("CLOUD_DBAAS_" + System.currentTimeMillis() );
                    dbaas.setName(serviceName);
                }
                // A service counts as activated only when its stored config holds both a non-empty
                // user name and a non-empty password.
                dbService.setActivated( !dbaas.getUserName().empty() && !dbaas.getPassword().empty());
                dbService.setDbaasConfig(dbaas);
                dbService.setPublicIP(publicIp);
                dbService.setPort(port);
                dbService.setSID(sid);
                dbService.setPDBName(pdbName);

                dbaasServices.add( dbService );
                // The profile is saved once for each newly inserted config, inside the loop, so
                // entries added before a later failure are kept.
                if (foundNew) {
                    profile.resource().save();
                }
            }
        } catch( Exception e ) {
            // Errors are logged, not thrown, so callers cannot tell a failed listing from an empty
            // one.
            CloudPlugin.log(e);
        }

        return dbaasServices;
    }

    private static String getRESTEndpoint( ICloudProfile profile, final String repositoryUrl )
    {
        String result = repositoryUrl;

        // Remove the protocol from the URL, if there is one

        final int colonSlashSlash = repositoryUrl.indexOf( "://" );

        if( colonSlashSlash >= 0 )
        {
            result = repositoryUrl.substring( colonSlashSlash + 3 );
        }

        // Determine the end of the host name in the URL

        final int colonPort = result.indexOf( ':' );
        final int requestPath = result.indexOf( '/' );
        int substringEnd;

        // Both checks use "> 0", so a ':' or '/' at index 0 of the stripped URL counts as absent.
        if(( colonPort > 0 ) && ( requestPath > 0 ))
        {
            // The URL includes both a port number and a request path, so pick the leftmost

            substringEnd = Math.min( colonPort, requestPath );
        }
        else if( colonPort > 0 )
        {
            // The URL includes a port number but does not include a request path

            substringEnd = colonPort;
        }
        else if( requestPath > 0 )
        {
            // The URL includes a request path but does not include a port number

            substringEnd = requestPath;
        }
        else
        {
            // The URL does not include an explicit port number or a request path

            substringEnd = result.length();
        }

        // Extract the protocol and host name portion from the URL

        final String host = repositoryUrl.substring( 0, substringEnd + ( colonSlashSlash >= 0 ? colonSlashSlash + 3 : 0 ));
        final String identityDomain = profile.getIdentityDomain().content();
        // The identity domain is appended as stored in the profile, without changing its case.
        final String restEndpoint = host + "/jaas/db/api/v1.1/instances/" + identityDomain;
 
        return restEndpoint;
    }
    
    /**
     * Reports whether the endpoint derived from url answers a GET and returns a JSON object. A
     * failure in building the URI, in the request or in parsing comes back as an error status
     * wrapping the exception; success is an OK status.
     */
    public static Status validate( ICloudProfile profile, final String url ) {
        String user = profile.getUser().content();
        String pwd = profile.getPassword().content();
        String identityDomain = profile.getIdentityDomain().content();

        OracleCloudRestClient client = new OracleCloudRestClient( identityDomain, user, pwd );

        ObjectMapper mapper = new ObjectMapper();

        try {
            String restEndpoint = getRESTEndpoint( profile, url );
            URI uri = new URI( restEndpoint );

            byte [] result = client.doGet( uri, null, JSON_CONTENT_TYPE, null );
            String str = new String( result );
            Map<String, Object> jaasService = mapper.readValue( str, Map.class );
            jaasService.get("services");
        } catch( Exception e ) {
            return Status.createErrorStatus(e);
        }

        return Status.createOkStatus();
    }
    
    /**
     * Builds the creation request from the wizard model, POSTs it to dbaasRestUrl plus the
     * identity domain and returns the response body as text. A missing or unreadable public key
     * file raises IllegalArgumentException before any request is sent.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static String createDBaasInstance( ICloudProfile profile, NewDBaasInstance newInstance, String dbaasRestUrl ) 
                                                     throws HttpException, JsonMappingException, IOException, URISyntaxException {
        String user = profile.getUser().content();
        String pwd = profile.getPassword().content();
        String identityDomain = profile.getIdentityDomain().content();

        OracleCloudRestClient client = new OracleCloudRestClient( identityDomain, user, pwd );

        DBaasInstance instance = DBaasInstance.createDBaasInstance(newInstance);
        ObjectMapper mapper = new ObjectMapper();
        // Null fields are left out of the JSON, so an unset description or the cloud storage
        // fields of a request without backup do not appear in the body.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        String jsonString = mapper.writeValueAsString( instance );

        // dbaasRestUrl must end with "/", because the identity domain is appended to it directly.
        StringBuilder builder = new StringBuilder( dbaasRestUrl );
        builder.append(identityDomain);

        String restEndpoint = builder.toString();
        URI uri = new URI( restEndpoint );

        String result = client.doPost( uri, null, JSON_CONTENT_TYPE, jsonString );

        return result;
    }
    
    /**
     * Sends a DELETE to dbaasRestUrl + identityDomain + "/" + dbName. It returns nothing, and
     * failures surface as HttpException.
     */
    public static void deleteDBaasInstance( ICloudProfile profile, String dbName, String dbaasRestUrl ) 
                        throws HttpException, URISyntaxException {
        String user = profile.getUser().content();
        String pwd = profile.getPassword().content();
        String identityDomain = profile.getIdentityDomain().content();

        OracleCloudRestClient client = new OracleCloudRestClient( identityDomain, user, pwd );

        StringBuilder builder = new StringBuilder( dbaasRestUrl );
        builder.append(identityDomain);
        builder.append( "/" );
        builder.append( dbName );

        String restEndpoint = builder.toString();
        URI uri = new URI( restEndpoint );

        client.doDelete( uri );
    }
    
    /**
     * Changes an instance's lifecycle state by POSTing {"lifecycleState":"<name>"} to the instance
     * URL, where <name> is the operation's enum constant name sent exactly as written. The
     * response body is returned.
     */
    public static String startStopDBaasInstance( ICloudProfile profile, String dbName, DBaasInstanceOperations op, String dbaasRestUrl ) 
            throws HttpException, URISyntaxException {
        String user = profile.getUser().content();
        String pwd = profile.getPassword().content();
        String identityDomain = profile.getIdentityDomain().content();

        OracleCloudRestClient client = new OracleCloudRestClient( identityDomain, user, pwd );

        StringBuilder builder = new StringBuilder( dbaasRestUrl );
        builder.append(identityDomain);
        builder.append( "/" );
        builder.append( dbName );

        String restEndpoint = builder.toString();
        URI uri = new URI( restEndpoint );

        StringBuilder lifecycleBuilder = new StringBuilder();
        // The body is assembled by hand with no escaping, which works because enum constant names
        // contain only identifier characters.
        lifecycleBuilder.append("{ \"lifecycleState\" : ");
        lifecycleBuilder.append("\"");
        lifecycleBuilder.append(op.name());
        lifecycleBuilder.append("\"");
        lifecycleBuilder.append("}");

        String jsonString = lifecycleBuilder.toString();
        String result = client.doPost( uri, null, JSON_CONTENT_TYPE, jsonString );
        return result;
    }

    /**
     * Reads one instance's detail document and turns it into DatabaseProperties, replacing
     * edition, service level and shape codes with display text. publicIP is supplied by the caller
     * and not read from the response.
     */
    public static DatabaseProperties getDBaasInstance( final String identityDomain, final String user, final String pwd,
            final String serviceName, final String publicIP, 
            final String dbaasRestUrl ) 
                    throws HttpException, URISyntaxException, JsonParseException, JsonMappingException, IOException {

        OracleCloudRestClient client = new OracleCloudRestClient( identityDomain, user, pwd );

        StringBuilder builder = new StringBuilder( dbaasRestUrl );
        builder.append(identityDomain);
        builder.append( "/" );
        builder.append( serviceName );

        String restEndpoint = builder.toString();
        URI uri = new URI( restEndpoint );

        byte [] result = client.doGet( uri, null, JSON_CONTENT_TYPE, null, true );
        String str = new String( result );
        ObjectMapper mapper = new ObjectMapper();

        @SuppressWarnings("unchecked")
        Map<String, Object> dbaasService = mapper.readValue( str, Map.class );
        // Known edition codes become readable names, e.g. "EE" becomes "Enterprise Edition"; any
        // other code is passed through unchanged.
        String edition = dbaasService.get("edition").toString();
        if (edition.equals("SE")) {
            edition = "Standard Edition";
        } else if (edition.equals("EE")) {
            edition = "Enterprise Edition";
        } else if (edition.equals("EE_HP")) {
            edition = "Enterprise Edition - High Performance";
        } else if (edition.equals("EE_EP")) {
            edition = "Enterprise Edition - Extreme Performance";
        }

        // Only "BASIC" and "PAAS" are translated; any other level is kept as sent.
        String level = dbaasService.get("level").toString();
        if (level.equals("BASIC")) {
            level = "Oracle Database Cloud Service - Virtual Image Service";
        } else if (level.equals("PAAS")) {
            level = "Oracle Database Cloud Service";
        }

        // Maps each listed shape code to a memory size string; an unlisted shape leaves memory
        // null.
        String shape = dbaasService.get("shape").toString();
        String memory = null;
        if (shape.equals("oc3")) {
            memory = "7.5 GB";
        } else if (shape.equals("oc4")) {
            memory = "15 GB";
        } else if (shape.equals("oc5")) {
            memory = "30 GB";
        } else if (shape.equals("oc6")) {
            memory = "60 GB";
        } else if (shape.equals("oc7")) {
            memory = "120 GB";
        } else if (shape.equals("oc1m")) {
            memory = "15 GB";
        } else if (shape.equals("oc2m")) {
            memory = "30 GB";
        } else if (shape.equals("oc3m")) {
            memory = "60 GB";
        } else if (shape.equals("oc4m")) {
            memory = "120 GB";
        } else if (shape.equals("oc5m")) {
            memory = "240 GB";
        }

        // The storage container is read only when backups go to "BOTH", which is the value
        // createDBaasInstance sends when backup is enabled; otherwise it is "".
        String backupDest = dbaasService.get("backup_destination").toString();
        String cloudStorageContainer = "";
        if (backupDest.equals("BOTH")) {
            cloudStorageContainer = dbaasService.get("cloud_storage_container").toString();
        }

        // Required keys are read with toString directly, so a missing one throws
        // NullPointerException to the caller. description, connect_descriptor and pdbName fall
        // back to "". num_nodes must be integer text, or Integer.parseInt throws
        // NumberFormatException.
        DatabaseProperties dbProps = 
                new DatabaseProperties.Builder( identityDomain, serviceName)
            .version( dbaasService.get("version").toString() )
            .status( dbaasService.get("status").toString() )
            .description( dbaasService.get("description") != null ? dbaasService.get("description").toString() : "")
            .connectDescriptor( dbaasService.get("connect_descriptor") != null ? dbaasService.get("connect_descriptor").toString() : "" )
            .creationTime( dbaasService.get("creation_time").toString() )
            .createdBy( dbaasService.get("created_by").toString() )
            .numNodes( Integer.parseInt( dbaasService.get("num_nodes").toString() ) )
            .edition( edition )
            .serviceLevel( level )
            .memory( memory )
            .billingFrequency( dbaasService.get("subscriptionType").toString() )
            .location( dbaasService.get("compute_site_name").toString() )
            .sid( dbaasService.get("sid").toString() )
            .publicIP( publicIP )
            .listenerPort( dbaasService.get("listenerPort").toString() )
            .pdbName( dbaasService.get("pdbName") != null ? dbaasService.get("pdbName").toString() : "" )
            .backupDestination( backupDest )
            .cloudStorageContainer( cloudStorageContainer )
            .build();
        return  dbProps;
    }
    
    /**
     * One element of the "parameters" array in a creation request. Jackson serialises it through
     * its getters, so each getter name sets a JSON key, e.g. getPdb gives "pdb", and null values
     * are omitted under the mapper's NON_NULL setting.
     */
    private static class DBaasParams {
        private String type;
        private String usableStorage;
        private String adminPassword;
        private String sid;
        private String pdb;
        private String backupDestination;
        private String cloudStorageContainer;
        private String cloudStorageUser;
        private String cloudStoragePwd;
        private String charset;
        private String ncharset;

        public DBaasParams() {
            
        }
        
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getUsableStorage() {
            return usableStorage;
        }
        public void setUsableStorage(String usableStorage) {
            this.usableStorage = usableStorage;
        }
        public String getAdminPassword() {
            return adminPassword;
        }
        public void setAdminPassword(String adminPassword) {
            this.adminPassword = adminPassword;
        }
        public String getSid() {
            return sid;
        }
        public void setSid(String sid) {
            this.sid = sid;
        }
        public String getPdb() {
            return pdb;
        }
        public void setPdb(String pdbName) {
            pdb = pdbName;
        }
        public String getBackupDestination() {
            return backupDestination;
        }
        public void setBackupDestination(String backupDestination) {
            this.backupDestination = backupDestination;
        }
        public String getCloudStorageContainer() {
            return cloudStorageContainer;
        }
        public void setCloudStorageContainer(String cloudStorageContainer) {
            this.cloudStorageContainer = cloudStorageContainer;
        }
        public String getCloudStorageUser() {
            return cloudStorageUser;
        }
        public void setCloudStorageUser(String cloudStorageUser) {
            this.cloudStorageUser = cloudStorageUser;
        }
        public String getCloudStoragePwd() {
            return cloudStoragePwd;
        }
        public void setCloudStoragePwd(String cloudStoragePwd) {
            this.cloudStoragePwd = cloudStoragePwd;
        }
        public String getCharset() {
            return charset;
        }
        public void setCharset(String charset) {
            this.charset = charset;
        }
        public String getNcharset() {
            return ncharset;
        }
        public void setNcharset(String ncharset) {
            this.ncharset = ncharset;
        }
    }
    
    /**
     * Top-level body of a creation request, serialised through its getters. vmPublicKeyText
     * carries the whole contents of the public key file, and parameters always holds one
     * DBaasParams entry.
     */
    private static class DBaasInstance {
        private String serviceName;
        private String level;
        private String subscriptionType;
        private String version;
        private String edition;
        private String description;
        private String shape;
        private String vmPublicKeyText;
        private List<DBaasParams> parameters;

        @SuppressWarnings("restriction")
        public static DBaasInstance createDBaasInstance(NewDBaasInstance dbaasInstance) {
            DBaasInstance newInstance = new DBaasInstance();
            newInstance.setServiceName(dbaasInstance.getServiceName().content());
            String level = NewDBaasInstance.PROP_SERVICE_LEVEL.service(MasterConversionService.class)
                .convert(dbaasInstance.getServiceLevel().content(), String.class);
            newInstance.setLevel(level);
            String subType = NewDBaasInstance.PROP_BILLING_FREQUENCY.service(MasterConversionService.class)
                    .convert(dbaasInstance.getBillingFrequency().content(), String.class);
            newInstance.setSubscriptionType(subType);
            String version = NewDBaasInstance.PROP_VERSION.service(MasterConversionService.class)
                    .convert(dbaasInstance.getVersion().content(), String.class);
            newInstance.setVersion(version);
            String edition = NewDBaasInstance.PROP_EDITION.service(MasterConversionService.class)
                    .convert(dbaasInstance.getEdition().content(), String.class);
            newInstance.setEdition(edition);
            // A null description is left unset, so it is omitted from the serialised body.
            if (dbaasInstance.getDescription().content() != null) {
                newInstance.setDescription(dbaasInstance.getDescription().content());
            }
            String shape = NewDBaasInstance.PROP_SHAPE.service(MasterConversionService.class)
                    .convert(dbaasInstance.getShape().content(), String.class);
            newInstance.setShape(shape);
            
            // The key file must exist, and it is read whole as UTF-8 text. Both a missing file and
            // a read error become IllegalArgumentException naming the absolute path.
            File pk = dbaasInstance.getPublicKeyName().content().toFile();
            if (!pk.exists()) {
                throw new IllegalArgumentException("public key file not exist: " + pk.getAbsolutePath());
            }
            
            try {
                byte[] bytes = Files.readAllBytes(pk.toPath());
                String publicKey = new String(bytes, Charset.forName("UTF-8"));
                newInstance.setVmPublicKeyText(publicKey);
            } catch (IOException ie) {
                throw new IllegalArgumentException("public key file cannot be read: " + pk.getAbsolutePath(), ie);
            }
            
            // The single parameter entry is always typed "db"; the usable storage value is sent as
            // its string form.
            DBaasParams param = new DBaasParams();
            param.setType("db");
            param.setUsableStorage(String.valueOf(dbaasInstance.getUsableStorage().content()));
            param.setAdminPassword(dbaasInstance.getPassword().content());
            param.setSid(dbaasInstance.getSid().content());
            param.setPdb(dbaasInstance.getPdbName().content());
            // With backup enabled the destination is "BOTH" and the storage container, user and
            // password are filled in. Otherwise the destination is "NONE" and those three fields
            // stay null, so they are not serialised.
            if (dbaasInstance.getBackupDestination().content()) {
                param.setBackupDestination("BOTH");
                param.setCloudStorageContainer(dbaasInstance.getCloudStorageContainer().content());
                param.setCloudStorageUser(dbaasInstance.getCloudStorageUser().content());
                param.setCloudStoragePwd(dbaasInstance.getCloudStoragePassword().content());
            } else {
                param.setBackupDestination("NONE");
            }

            String charset = NewDBaasInstance.PROP_CHARACTER_SET.service(MasterConversionService.class)
                    .convert(dbaasInstance.getCharacterSet().content(), String.class);
            param.setCharset(charset);
            String ncharset = NewDBaasInstance.PROP_NATIONAL_CHAR_SET.service(MasterConversionService.class)
                    .convert(dbaasInstance.getNationalCharSet().content(), String.class);
            param.setNcharset(ncharset);
            // The list is sized for its one entry and becomes the request's "parameters" array.
            List<DBaasParams> params = new ArrayList<DBaasRestServices.DBaasParams>(1);
            params.add(param);
            newInstance.setParameters(params);
            return newInstance;
        }
        
        public DBaasInstance() {
            
        }
        
        public String getServiceName() {
            return serviceName;
        }
        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
        public String getLevel() {
            return level;
        }
        public void setLevel(String level) {
            this.level = level;
        }
        public String getSubscriptionType() {
            return subscriptionType;
        }
        public void setSubscriptionType(String subscriptionType) {
            this.subscriptionType = subscriptionType;
        }
        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
        }
        public String getEdition() {
            return edition;
        }
        public void setEdition(String edition) {
            this.edition = edition;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public String getShape() {
            return shape;
        }
        public void setShape(String shape) {
            this.shape = shape;
        }
        public String getVmPublicKeyText() {
            return vmPublicKeyText;
        }
        public void setVmPublicKeyText(String vmPublicKeyText) {
            this.vmPublicKeyText = vmPublicKeyText;
        }
        public List<DBaasParams> getParameters() {
            return parameters;
        }
        public void setParameters(List<DBaasParams> params) {
            this.parameters = params;
        }
    }
}
