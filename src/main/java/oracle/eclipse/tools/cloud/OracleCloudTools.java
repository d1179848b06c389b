/*
 * Loads the saved cloud connection profiles from an XML file in the plugin state area, fills their
 * passwords from Equinox secure storage, and wraps each profile in a CloudConnection. These
 * wrappers are kept in a shared static list that connect and remove replace rather than edit.
 * Server lookups go from an IServer to its runtime adapter, a JAAS instance config or a server
 * attribute, and then to a connection by profile id. getJaasConfig reads the loaded profiles
 * directly, so it finds nothing until connections() has run once. The remaining static helpers
 * cover SDK checks, debug flags, hashing, console URLs, HTTPS defaults and secure-storage paths.
 */
package oracle.eclipse.tools.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.internal.DataCenters;
import oracle.eclipse.tools.cloud.profile.ICloudConnections;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.common.wtp.core.RuntimeBridgeUtil;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerRuntime;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.ServerCore;
import org.osgi.framework.Bundle;

/**
 * Represents collected knowledge about the Oracle cloud.
 */

@SuppressWarnings("restriction")
public final class OracleCloudTools
{
    public static final String ACCOUNT_SETUP_URL
        = "https://cloud.oracle.com"; //$NON-NLS-1$

    public static final String SDK_DOWNLOAD_URL
        = "https://cloud.oracle.com"; //$NON-NLS-1$

    public static final String USER_AGENT = "Oracle Cloud Tools for Eclipse/12.1.3.7";
    
    public static final String GLOBAL_MY_SERVICE_URL 
        = "https://myservices.oraclecloud.com/mycloud/faces/gDashboard.jspx";
    
	/**
	 * Prefix, ending in a slash, of every secure-storage node path built by
	 * getPathInSecureStorage.
	 */
	public static final String SECURE_STORAGE_KEY_PATH = "oracle.eclipse.tools.oepe.server.cloud/";

	/**
	 * Looked up once by id when the class loads; the target checks below compare runtime types
	 * with it by identity.
	 */
	public static final IRuntimeType RUNTIME_TYPE = ServerCore.findRuntimeType( "oracle.cloud" );

    public static final IServerType SERVER_TYPE = ServerCore.findServerType( "oracle.cloud.server" );
    
    /**
     * System property keys are built on this base, e.g. SYS_PROP_SDK becomes "Oracle.Cloud.SDK"
     * and SYS_PROP_DEVCLOUD_DEBUG becomes "Oracle.Cloud.Dcs.Debug".
     */
    public static final String SYS_PROP_BASE = "Oracle.Cloud";
    
    public static final String SYS_PROP_SDK 
        = SYS_PROP_BASE + ".SDK";
    
    public static final String SYS_PROP_DEBUG 
        = SYS_PROP_BASE + ".Debug";
    
    public static final String SYS_PROP_DEVCLOUD_DEBUG 
    	= SYS_PROP_BASE + ".Dcs.Debug";

    public static final String SYS_PROP_MCS_DEBUG 
		= SYS_PROP_BASE + ".Mcs.Debug";

    
    public static final String SYS_PROP_JCS_INSTANCE_NAME
        = SYS_PROP_BASE + ".JavaInstanceName";
    
    public static final String SYS_PROP_USER_AGENT 
        = SYS_PROP_BASE + ".UserAgent";
    
    public static final String PREFERENCE_LOCAL_TARGET_OPTION = "LocalTargetOption";
    
    public static final String PREFERENCE_DEV_CLOUD_CONNECTION = "DevCloudConnection";
    public static final String PREFERENCE_DEV_CLOUD_PROJECT = "DevCloudProject";
    public static final String PREFERENCE_DEV_CLOUD_GROUP_ID = "DevCloudGroupId";
    public static final String PREFERENCE_DEV_CLOUD_GENERATE_MAVEN_BUILD_FILE = "GenerateMavenBuildFile";
    public static final String PREFERENCE_DEV_CLOUD_CREATE_HUDSON_JOB = "CreateHudsonJob";

    
    /**
     * Paths, relative to an SDK root, that isValidSdk requires to exist; each starts with a slash
     * because it is appended to the absolute root path by plain string concatenation.
     */
    private static final String[] SDK_MARKER_FILES = new String[]
    {
        "/lib/oracle.cloud.paas.api.jar",
        "/lib/whitelist.jar",
        "/lib/javacloud.jar"
    };
    
    // Profiles
    private static final String CLOUD_CONNECTIONS_XML
        = "oracle-cloud-connections.xml"; //$NON-NLS-1$
    
    /**
     * Loaded profile model, set by the first connections() call and left null if loading failed;
     * connect and getJaasConfig read it directly.
     */
    private static ICloudConnections profiles;
    /**
     * Cached wrapper list that is never edited in place: each change assigns a new list, so a list
     * a caller already holds stays as it was.
     */
    private static List<CloudConnection> connections;
    
	public static final String ATTR_CLOUD_PROFILE_ID = "ATTR_CLOUD_PROFILE_ID"; //$NON-NLS-1$
    
    /**
     * Synchronized so the first load happens once; later calls return the cached list without
     * reading the file or secure storage again.
     */
    public static synchronized List<CloudConnection> connections()
    {
        if (connections == null)
        {
            final ListFactory<CloudConnection> x = ListFactory.start();
            final File f = new File( CloudPlugin.state().toFile(), CLOUD_CONNECTIONS_XML );
            
            try
            {
                // A failure to read the store is logged and leaves profiles null, which yields an
                // empty connection list below.
                profiles = (ICloudConnections) ICloudConnections.TYPE.instantiate( new RootXmlResource(new XmlResourceStore( f ) ) );
            }
            catch( ResourceStoreException e )
            {
                CloudPlugin.log( e );
            }
            
            if (profiles != null)
            {
                for( ICloudProfile profile : profiles.getConnections() )
                {
                	// Passwords are kept in secure storage rather than in the XML, so each profile
                	// is given its stored password before it is wrapped.
                	String password = CloudProfileUtils.getSecurePassword( profile );
                	profile.setPassword(password);
                	
                    x.add( new CloudConnection( profile ) );
                    // JAAS instance credentials are filled here as well, so later lookups through
                    // getJaasConfig already see them.
                    for( IJaasInstanceConfig jaasCfg : profile.getJaasInstances() ) {
                    	populateJaasPassword(jaasCfg);
                    }
                }
            }
            
            connections = x.result();
        }
        
        return connections;
    }
    

	/**
	 * Acts only when no password is set yet, and each value is applied only if storage holds a
	 * non-empty one, so a missing entry leaves the field unchanged.
	 */
	private static void populateJaasPassword(IJaasInstanceConfig jaasCfg) {
		// check secure storage if we have the password saved
    	if( jaasCfg.getPassword().content() == null) {
            String pathName = getPathInSecureStorage( jaasCfg, "passphrase" );
            String passPhrase = getSecurePassword(pathName);
            if ( passPhrase != null && passPhrase.length() > 0 ) {
            	jaasCfg.setPassphrase(passPhrase);
            }

        	pathName = getPathInSecureStorage( jaasCfg, "password" );
            String password = getSecurePassword(pathName);
            if ( password != null && password.length() > 0 ) {
            	jaasCfg.setPassword(password);
            }
    	}
	}

    
    /**
     * Linear search by profile id that triggers the lazy load; a null id never matches, and null
     * is returned when no profile matches.
     */
    public static CloudConnection connection( final String id )
    {
        for( CloudConnection connection : connections())
        {
            final String pid = connection.profile().getId().content();
            
            if( pid != null && pid.equals( id ) )
            {
                return connection;
            }
        }
        
        return null;
    }
    
    
    /**
     * Tries three sources in order. First is a cloud runtime's configured profile id. Next, for a
     * WebLogic runtime, the JAAS config whose server id matches this server, whose parent is the
     * profile. Last is the server's ATTR_CLOUD_PROFILE_ID attribute, read with an empty default. A
     * WebLogic runtime without a matching JAAS config falls through to the attribute.
     */
    public static CloudConnection connection( final IServer server )
    {
        final IRuntime runtime = server.getRuntime();
        
        if( runtime == null )
        {
            return null;
        }
        
        final NullProgressMonitor pm = new NullProgressMonitor();
        
        final OracleCloudRuntime rt = (OracleCloudRuntime)runtime.loadAdapter( OracleCloudRuntime.class, pm );
        
        if( rt != null )
        {
            return connection( rt.getConfig().getProfileId().content() );
        }
        
        final WeblogicServerRuntime wlsRt = (WeblogicServerRuntime)runtime.loadAdapter( WeblogicServerRuntime.class, pm );
        
        if( wlsRt != null )
        {
        	IJaasInstanceConfig jaasCfg = getJaasConfig(server.getId());
        	
        	if( jaasCfg != null ) {
            	// The JAAS config sits in a profile's instance list, so its parent element is that
            	// ICloudProfile.
            	ICloudProfile profile = (ICloudProfile) jaasCfg.parent().element();
            	return connection( profile.getId().content() ); 
        	}
        }
        
		final String profileId = server.getAttribute(ATTR_CLOUD_PROFILE_ID, ""); //$NON-NLS-1$
		return connection(profileId);
    }    

    
    /**
     * Ensures the profiles are loaded, inserts a new empty profile into the model and appends its
     * wrapper to a fresh copy of the list.
     */
    public static synchronized CloudConnection connect()
    {
        connections();
        
        final ICloudProfile profile = profiles.getConnections().insert();
        final CloudConnection connection = new CloudConnection( profile );
    
        connections = ListFactory.<CloudConnection>start().add( connections ).add( connection ).result();
        
        return connection;
    }
    
    
    /**
     * Rebuilds the list without the given wrapper, compared by identity; the profile model itself
     * is not changed here.
     */
    static synchronized void remove( final CloudConnection connection )
    {
        final ListFactory<CloudConnection> x = ListFactory.start();
        
        for( CloudConnection cn : connections() )
        {
            if( cn != connection )
            {
                x.add( cn );
            }
        }
        
        connections = x.result();
    }
    
    
    /**
     * Returns null when SYS_PROP_SDK is unset or names a location that fails isValidSdk; the
     * identity test works because isValidSdk returns the shared OK_STATUS constant on success.
     */
    public static File getDefaultSdk()
    {
    	File location = null;
    	String sysprop = System.getProperty( SYS_PROP_SDK );
    	
    	if( sysprop != null )
    	{
    		location = new File( sysprop );
    		
    		if( isValidSdk( location ) != Status.OK_STATUS )
    		{
    			location = null;
    		}
    	}
    	
    	return location;
    }
    
    
    /**
     * Requires an existing directory holding every marker file, and reports only the first one
     * missing, e.g. "Missing file /lib/whitelist.jar" when the first marker exists but that one
     * does not.
     */
    public static IStatus isValidSdk( final File location )
    {
    	if( location.exists() && location.isDirectory() )
    	{
    		for( String file : SDK_MARKER_FILES )
    		{
    			if( ! new File( location.getAbsolutePath() + file ).exists() )
    			{
    				return CloudPlugin.createErrorStatus( "Missing file " + file, null );
    			}
    		}
    	}
    	else
    	{
    		return CloudPlugin.createErrorStatus( "Invalid SDK location " + location, null );
    	}
    	
    	return Status.OK_STATUS;
    }
    
    
    /**
     * Matches by File.equals on the install location, which compares path names rather than
     * resolved files.
     */
    private static IVMInstall findVMInstall( final IVMInstallType type, final File vmInstallLocation )
    {
    	for( IVMInstall x : type.getVMInstalls() )
    	{
    		if( x.getInstallLocation().equals( vmInstallLocation ) )
    		{
    			return x;
    		}
    	}
    	
    	return null;
    }


	/**
	 * Boolean.parseBoolean ignores case, so "TRUE" enables the flag; an unset property or any
	 * other value gives false.
	 */
	public static boolean isDevCloudDebugMode() {
		boolean result = false;
		String sysprop = System.getProperty(SYS_PROP_DEVCLOUD_DEBUG);
		if (sysprop != null) {
			result = Boolean.parseBoolean(sysprop);
		}
		return result;
	}

	public static boolean isMobileCloudDebugMode() {
		boolean result = false;
		String sysprop = System.getProperty(SYS_PROP_MCS_DEBUG);
		if (sysprop != null) {
			result = Boolean.parseBoolean(sysprop);
		}
		return result;
	}
    
	public static boolean isDebugMode() {
		boolean result = false;
		String sysprop = System.getProperty(SYS_PROP_DEBUG);
		if (sysprop != null) {
			result = Boolean.parseBoolean(sysprop);
		}
		return result;
	}    
	
	/**
	 * A targeted facet runtime counts only if it bridges to a server runtime whose type is
	 * RUNTIME_TYPE; runtimes that do not bridge give null and are skipped.
	 */
	public static boolean hasCloudTarget( final IFacetedProject fproj )
	{
	    for( org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime : fproj.getTargetedRuntimes() )
	    {
	        final IRuntime r = RuntimeBridgeUtil.bridge( runtime );
	        
	        if( r != null )
	        {
	            if( r.getRuntimeType() == RUNTIME_TYPE )
	            {
	                return true;
	            }
	        }
	    }
	    
	    return false;
	}
	
    private static RemoteData<Set<DataCenter>> datacenters;

    
    /**
     * Created on first request and shared afterwards; synchronized so only one instance is made.
     */
    public static synchronized RemoteData<Set<DataCenter>> getDataCenters()
    {
        if( datacenters == null )
        {
            datacenters = new DataCenters();
        }
        
        return datacenters;
    }

    
	/**
	 * Streams the file in 1024-byte blocks into a SHA-1 digest and returns 40 lowercase hex
	 * characters; any failure, such as a missing file, is printed and gives null.
	 */
	public static String getSHA1CheckSum( final File datafile )
	{	    
	    try
        {
	        final MessageDigest md = MessageDigest.getInstance( "SHA1" );
	        
	        try( 
	            final FileInputStream fis = new FileInputStream( datafile ) )
	        {
    	        byte[] dataBytes = new byte[1024];
    	        
    	        int nread = 0;
    	        while( ( nread = fis.read( dataBytes ) ) != -1 )
    	        {
    	            md.update( dataBytes, 0, nread );
    	        }
	        }
	        
    	    final byte[] mdbytes = md.digest();

    	    // Convert the bytes to hex format
    	    final StringBuffer sb = new StringBuffer( "" );
    	    
    	    for( int i = 0; i < mdbytes.length; i++ )
    	    {
    	    	// Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading
    	    	// zero: byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 255+256=511, "1ff",
    	    	// then "ff".
    	    	sb.append( Integer.toString( ( mdbytes[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
    	    }
    	    
    	    return sb.toString();
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        }
	    
        return null;
	}


	/**
	 * Null key and trust managers make init use the JVM defaults; the context becomes the
	 * process-wide default for SSLContext and for every later HttpsURLConnection.
	 */
	public static void setupHttpsURLConnection()
	{
		try {
    		// Install a context backed by the platform's default trust managers
    		SSLContext sc = SSLContext.getInstance("SSL");
    		sc.init(null, null, new SecureRandom());
    		SSLContext.setDefault( sc );
    		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (GeneralSecurityException e) {
			CloudPlugin.log( e );
		}
	}
	
	
	/**
	 * Installs a process-wide authenticator that answers only for URLs starting with adminUrl, and
	 * returns the one it replaced so the caller can restore it.
	 */
	public static Authenticator overrideDefaultAuthenticator( final String adminUrl, final String userName, final String password )
	{
        Authenticator theAuthenticator = null;
        
		try
		{
			// The current authenticator is read from a private static field by reflection; if that
			// fails, Authenticator.getDefault is used instead.
			final Class cacheContainer = CloudPlugin.class.getClassLoader().loadClass( "java.net.Authenticator" );
			final Field cacheField = cacheContainer.getDeclaredField( "theAuthenticator" );
			cacheField.setAccessible( true );
			theAuthenticator = (Authenticator)cacheField.get(null);
			cacheField.setAccessible( false );
		}
		catch( Exception e1 )
		{
			e1.printStackTrace();
			theAuthenticator = Authenticator.getDefault();
		}
		
		try
		{
			// A one-element array lets the anonymous class change the flag; it is shared by all
			// requests made through this authenticator.
			final boolean[] retry = new boolean[1];

			Authenticator.setDefault( new Authenticator()
			{
			    protected PasswordAuthentication getPasswordAuthentication()
			    {
					final URL url = getRequestingURL();
					final String urlStr = url.toString();
					
					if( urlStr.startsWith( adminUrl ) )
					{
					    // Credentials are given once; any later admin-URL request, such as after a
					    // rejected login, gets null, so the connection fails instead of asking
					    // again.
					    if( retry[0] )
					    {
					        return null;
					    }
					    
						PasswordAuthentication ret = new PasswordAuthentication( userName, password.toCharArray() );
						retry[0] = true;
						
						return ret;
					}

					// Requests for other URLs get the base behaviour, which returns null.
					return super.getPasswordAuthentication();
			    }
			} );
		}
		catch( Exception e2 )
		{
			e2.printStackTrace();
		}
		
		return theAuthenticator;
	}


	/**
	 * Builds host idmconsole.<dc>.<baseAdminUrl> followed by the identity page path; the inputs
	 * are inserted as given, with no encoding.
	 */
	public static String getIdmUrl( final String baseAdminUrl, final String dc ) {
        final String dbUrl = new StringBuilder().append( "https://idmconsole." ).append( dc ).append( "." ).append( baseAdminUrl )
			    .append( "/identity/faces/pages/Identity.jspx" ).toString();
		return dbUrl;
	}
	

	/**
	 * Same host pattern with a console prefix; serviceName is inserted unencoded as both the
	 * serviceName and identityGroup query values.
	 */
	public static String getEmUrl( final String baseAdminUrl, final String dc, final String serviceName ) {
        final String emUrl = new StringBuilder().append( "https://console." ).append( dc ).append( "." ).append( baseAdminUrl )
				.append( "/em/faces/javaservice?serviceName=" ).append( serviceName )
				.append("&identityGroup=").append( serviceName ).toString();
		return emUrl;
	}
	
	
    /**
     * Same runtime-type test as hasCloudTarget, starting from a plain project; a project that is
     * not faceted, or a CoreException, yields false.
     */
    public static boolean isTargetToCloudRuntime( final IProject project )
    {
		try
        {
			final IFacetedProject facetedProject = ProjectFacetsManager.create( project );

            if( facetedProject != null )
            {
    	        for( org.eclipse.wst.common.project.facet.core.runtime.IRuntime rt : facetedProject.getTargetedRuntimes() )
    	        {
    	            final IRuntime srt = RuntimeBridgeUtil.bridge( rt );
    	            
    	            if( srt != null )
    	            {
    	                if( srt.getRuntimeType() == RUNTIME_TYPE )
    	                {
    	                    return true;
    	                }
    	            }
    	        }
            }
        }
        catch( CoreException e )
        {
            return false;
        }

	    return false;
    }
    
    
	/**
	 * Unlike the other debug flags this compares exactly with "true", so "TRUE" gives false; the
	 * key is "Oracle.Cloud.Debug.CloudPortal".
	 */
	public static boolean isDebugCloudPortal() {
		if ((System.getProperty( SYS_PROP_BASE + ".Debug.CloudPortal", "false")).equals("true")) {
			return true;
		}
		
		return false;
	}
    
	
	/**
	 * MD5 of the UTF-8 bytes, printed as an unsigned BigInteger in hex, so leading zero digits are
	 * dropped and the result can be shorter than 32 characters; if MD5 is unavailable the input
	 * comes back unchanged.
	 */
	public static String hashText(final String text) {
		try {
			// Create MD5 Hash
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(text.getBytes(StandardCharsets.UTF_8));
			byte[] digest = m.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			String hashText = bigInt.toString(16);
			return hashText;
		}
		catch (NoSuchAlgorithmException e) {
			return text;
		}
	}
  

	private static final long KB = 1024;
	private static final long MB = 1024 * KB;
	private static final long GB = 1024 * MB;
	/**
	 * Picks the unit by thresholds and rounds half up: 1023 gives "1023 bytes", 1536 is 1.5 KB and
	 * gives "2 KB", and 1048575 rounds to "1024 KB". Negative sizes fall into the bytes case.
	 */
	public static String toSizeForDisplay(final long size) {
		String ext = null;
		
		if (size < KB) {
			ext = size + " bytes";
		} else if (size < MB) {
			ext = Math.round(size/(double)KB) + " KB";
		} else if (size < GB) {
			ext = Math.round(size/(double)MB) + " MB";
		} else {
			ext =  Math.round(size/(double)GB) + " GB";
		}
		
		return ext;
	}

	
	/**
	 * The mobile service class is loaded by name from its own bundle and built through a
	 * seven-argument constructor, so this code needs no compile-time link to it. The arguments
	 * are, in order, the connection, an "MCS" label, an empty map, and the profile's URL, identity
	 * domain, user and password. Reflection and connection errors propagate to the caller.
	 */
	@SuppressWarnings({ "unchecked" })
	public static org.eclipse.sapphire.modeling.Status validateMcsConnection(final ICloudProfile profile, final String mobileBackend, final IProgressMonitor monitor) throws Exception {
		final Bundle bundle = Platform.getBundle("oracle.eclipse.tools.cloud.mobile");
		final Class cl = bundle.loadClass("oracle.eclipse.tools.cloud.mobile.MobileCloudService");
		
		final String baseUrl = profile.getMcsBaseUrl().content();
		
		final Constructor ctor = cl.getConstructor(Object.class, String.class, Map.class, String.class, String.class, String.class, String.class);
		final CloudService service = (CloudService) ctor.newInstance(OracleCloudTools.connection(profile.getId().content()), "MCS", Collections.EMPTY_MAP, baseUrl, profile.getIdentityDomain().content(), profile.getUser().content(), profile.getPassword().content());
		
		boolean isValid = service.validate();
		if (!isValid) {
			return org.eclipse.sapphire.modeling.Status.createErrorStatus("Could not connect to Mobile Cloud Service.");
		}
		
		return org.eclipse.sapphire.modeling.Status.createOkStatus();
	}
	
	
  	/**
  	 * Returns "" when the node is absent or reading fails, but null when the node exists without a
  	 * password key.
  	 */
  	public static String getSecurePassword( final String pathName ) {
  		try {
			final ISecurePreferences root = SecurePreferencesFactory.getDefault();
			if( ! root.nodeExists( pathName ) ) {
				return "";
			}
			
			final ISecurePreferences node = root.node( pathName );
			final String passwd = node.get( "password", null );
			return passwd;
		} catch( Exception ex ) {
    	}
  		
  		return "";
    }    
   	

  	/**
  	 * A null or empty value deletes the stored key instead of writing it; other values are stored
  	 * encrypted and flushed at once. Errors are logged, and the result is always "".
  	 */
  	public static String saveSecurePassword( final String pathName, final String passwd ) {
  		try {
  			final ISecurePreferences root = SecurePreferencesFactory.getDefault();
  			ISecurePreferences node = root.node( pathName );
  			if( passwd != null && passwd.length() > 0) {
  				node.put( "password", passwd,  true/*encrypt*/ );
  			} else {
  				node.remove( "password" );
  			}
  			
  			root.flush();
    	} catch( Exception ex ) {
    		CloudPlugin.log( ex );
    	}
  		
  		return "";
    }    
  	

	/**
	 * The path joins the key prefix, a fixed host segment, the config id and the type, e.g. id
	 * "abc" with type "password" ends in "/abc/password". JAAS and DBaaS configs are both passed
	 * here, so each keeps its password and passphrase under its own id.
	 */
	public static String getPathInSecureStorage( final ISshTunnelConfig sshCfg, final String type ) {
        final String pathName = new StringBuilder().append( SECURE_STORAGE_KEY_PATH ).append( "jaas.oraclecloud.com" ).append( "/" ).append( sshCfg.getId().content() ).append( "/" ).append(type).toString();
	    return pathName;
	}
  	

  	/**
  	 * Returns the first JAAS config whose server id equals serverId, case-sensitively; serverId
  	 * must not be null. It reads profiles as loaded by connections() and returns null before that
  	 * has run.
  	 */
  	public static IJaasInstanceConfig getJaasConfig( final String serverId ) {
  		if( profiles == null || profiles.getConnections() == null  ) {
  			return null;
  		}
  		
  		final ElementList<ICloudProfile> connections = profiles.getConnections();
  		
  		for( final ICloudProfile profile : connections  ) {
	    	for( final IJaasInstanceConfig jaas : profile.getJaasInstances() ) {
	    		final String sid = jaas.getServerId().content();
	    		if( serverId.equals( sid ) ) {
	    			// Unlike populateJaasPassword, this sets both values even when storage returns
	    			// "", so a missing entry becomes an empty string.
	    			if( jaas.getPassword().content() == null ) {
	    				String pathName = getPathInSecureStorage( jaas, "password" );
	    				String passwd = getSecurePassword(pathName);
	    				jaas.setPassword(passwd);
	    				
	    				pathName = getPathInSecureStorage( jaas, "passphrase" );
	    				passwd = getSecurePassword(pathName);
	    				jaas.setPassphrase(passwd);
	    			}
	    			
		    		return jaas;
		    	}
	    	}
    	}

  		return null;
  	}
  	

  	/**
  	 * Writes both secrets under the config's own storage paths; a null or empty value removes the
  	 * stored entry instead.
  	 */
  	public static void saveJaasConfig( final IJaasInstanceConfig jaasCfg ) {
    	// Save password & passphrase
    	String password = jaasCfg.getPassword().content();
    	String pathName = OracleCloudTools.getPathInSecureStorage( jaasCfg, "password" );
        OracleCloudTools.saveSecurePassword( pathName, password );

        String passPhrase = jaasCfg.getPassphrase().content();
        pathName = OracleCloudTools.getPathInSecureStorage( jaasCfg, "passphrase" );
        OracleCloudTools.saveSecurePassword( pathName, passPhrase );
  	}
    

  	/**
  	 * Same storage layout as saveJaasConfig, keyed by the DBaaS config id.
  	 */
  	public static void saveDbaasConfig( final IDBaasInstanceConfig dbaasCfg ) {
    	// Save password & passphrase
    	String password = dbaasCfg.getPassword().content();
    	String pathName = OracleCloudTools.getPathInSecureStorage( dbaasCfg, "password" );
        OracleCloudTools.saveSecurePassword( pathName, password );

        String passPhrase = dbaasCfg.getPassphrase().content();
        pathName = OracleCloudTools.getPathInSecureStorage( dbaasCfg, "passphrase" );
        OracleCloudTools.saveSecurePassword( pathName, passPhrase );
  	}
    

	/**
	 * Considers only remote WebLogic servers and compares ids ignoring case, unlike the exact
	 * match in getJaasConfig; returns the first match or null.
	 */
	public static WeblogicServer findWlsServer( final IJaasInstanceConfig jaasCfg )
	{
		for( IServer server : ServerCore.getServers() )
		{
			WeblogicServer wls = server.getAdapter( WeblogicServer.class );
		
			if( wls != null && wls.isRemote() )
			{
				// Check whether the Server ID of jaasCfg matches with the given WLS
				final String serverId = server.getId();
				final String configServerId = jaasCfg.getServerId().content();
				
				if( serverId.equalsIgnoreCase( configServerId ) )
				{
					return wls;
				}
			}
		}

		return null;
	}

}
