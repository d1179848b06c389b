/*
 * Static helpers that connect the Eclipse workspace to a Developer Cloud service. Cloud projects
 * and their services are fetched over REST through ProfileWebService and ScmServiceClient, using
 * credentials from the ICloudProfile of each CloudConnection. From those services it looks up
 * build, Maven and Git URLs. It then wires them into Mylyn build servers, Mylyn task repositories
 * and predefined queries, and into EGit repositories placed in the workspace. Every REST lookup in
 * getProjectServices refetches the full project list, and several of the client-creation paths
 * temporarily swap the thread context class loader.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.cloud.domain.ServiceType;
import com.tasktop.c2c.server.common.service.domain.QueryResult;
import com.tasktop.c2c.server.common.service.web.ApacheHttpRestClientDelegate;
import com.tasktop.c2c.server.profile.domain.project.Project;
import com.tasktop.c2c.server.profile.domain.project.ProjectRelationship;
import com.tasktop.c2c.server.profile.domain.project.ProjectService;
import com.tasktop.c2c.server.profile.domain.project.ProjectsQuery;
import com.tasktop.c2c.server.profile.service.ProfileWebService;
import com.tasktop.c2c.server.profile.service.ProfileWebServiceClient;
import com.tasktop.c2c.server.scm.domain.ScmRepository;
import com.tasktop.c2c.server.scm.service.ScmServiceClient;
import com.tasktop.c2c.server.tasks.domain.PredefinedTaskQuery;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.egit.core.Activator;
import org.eclipse.egit.core.RepositoryCache;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.core.project.RepositoryMapping;
import org.eclipse.egit.core.securestorage.UserPasswordCredentials;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.FS;
import org.eclipse.mylyn.builds.core.IBuildModel;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.core.IBuildServerConfiguration;
import org.eclipse.mylyn.builds.internal.core.BuildServer;
import org.eclipse.mylyn.builds.ui.BuildsUi;
import org.eclipse.mylyn.commons.core.operations.IOperationMonitor;
import org.eclipse.mylyn.commons.core.operations.OperationUtil;
import org.eclipse.mylyn.commons.net.AuthenticationCredentials;
import org.eclipse.mylyn.commons.repositories.core.RepositoryLocation;
import org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType;
import org.eclipse.mylyn.commons.repositories.core.auth.ICredentialsStore;
import org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.mylyn.internal.commons.repositories.core.LocationService;
import org.eclipse.mylyn.internal.tasks.core.RepositoryQuery;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.internal.tasks.ui.actions.DeleteTaskRepositoryAction;
import org.eclipse.mylyn.tasks.core.IRepositoryManager;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class DevCloudCore
{

/** The ID of this plugin. */
    public static final String ID = CloudPlugin.class.getPackage().getName();

    /**
     * Connector kind given to every TaskRepository that getTaskRepository creates.
     */
    public static final String CONNECTOR_KIND = "CloudDev";

    public static final String QUERY_CRITERIA = "QueryCriteria";

    public static final String CRITERIA_QUERY = "findTasksWithCriteria";

    /**
     * Attribute key under which createPredefinedQuery stores the predefined query's reference
     * name.
     */
    public static final String QUERY_NAME = "QueryName";

    /**
     * Placed as the query URL of predefined queries, marking them apart from other repository
     * queries.
     */
    public static final String PREDEFINED_QUERY = "findTasksWithQuery";

    public static String DEFAULT_NAME = "Oracle Developer Cloud Service";

    /**
     * create new internal DevServiceDesc instance for Dev Cloud
     */
    public static DevServiceDesc createInternalDevServiceDesc( CloudConnection connection )
    {
        ICloudProfile devProfile = connection.profile();
        String identityDomain = devProfile.getIdentityDomain().content();
        String dcsUrl = devProfile.getDevCloudBaseUrl().content();
        // Ensures exactly one separator before the identity domain whether or not the profile URL
        // already ends with a slash.
        dcsUrl = dcsUrl.endsWith( "/" ) ? dcsUrl : dcsUrl + '/';
        dcsUrl += identityDomain + "/";
        Map<String, String> serviceInstanceUrls = new TreeMap<>();
        serviceInstanceUrls.put( "REST", dcsUrl );

        DevServiceDesc devSvcDesc = new DevServiceDesc( connection, identityDomain, serviceInstanceUrls );

        devSvcDesc.setInternal( true );
        return devSvcDesc;
    }

    /**
     * Returns the first registered connection whose name equals the argument, skipping connections
     * with a null name; null when none match.
     */
    public static CloudConnection findConnection( String name )
    {
        for( CloudConnection connection : OracleCloudTools.connections() )
        {
            if( connection.name() != null && connection.name().equals( name ) )
            {
                return connection;
            }
        }
        return null;
    }

    public static ICloudProfile getConnection( IProject project )
    {
        // get project's git remote url and compare it with service git url's
        final URIish projGitUrl = getRemoteGitUrl( project );
        if( projGitUrl == null )
            return null;

        String gitUrl = projGitUrl.toString();
        for( CloudConnection connection : OracleCloudTools.connections() )
        {
            ICloudProfile profile = connection.profile();
            final String identityDomain = profile.getIdentityDomain().content();
            String baseUrl = profile.getDevCloudBaseUrl().content();
            String user = profile.getUser().content();
            int n = baseUrl.indexOf( "://" );
            StringBuffer sb = new StringBuffer( baseUrl );
            // The '@' in the user name is percent-encoded so it is not read as the separator
            // between user info and host in the URL.
            sb.insert( n + 3, user.replace( "@", "%40" ) + "@" );
            if( gitUrl.startsWith( sb.toString() ) && gitUrl.indexOf( identityDomain ) > 0 )
            {
                return profile;
            }
        }

        return null;
    }

    /**
     * Picks the organization id from the text before the first '_' in the cloud project name when
     * that underscore is past position zero. "acme_proj" yields "acme/", while "proj" or "_proj"
     * fall back to the profile's identity domain.
     */
    public static String getDevServiceUrl( ICloudProfile profile, String cloudProjName )
    {
        String orgId = cloudProjName.indexOf( '_' ) > 0 ? cloudProjName.substring( 0, cloudProjName.indexOf( '_' ) )
                : profile.getIdentityDomain().content();
        String url = profile.getDevCloudBaseUrl().content();
        if( !url.endsWith( "/" ) )
        {
            url += "/";
        }
        url += orgId + "/";
        return url;
    }

    /**
     * Reads only the "origin" remote of the EGit repository mapped to the project. Returns its
     * first URI, or null when the project is not under EGit, origin has no URIs, or the config
     * holds a malformed URI (logged).
     */
    public static URIish getRemoteGitUrl( IProject project )
    {
        RepositoryMapping mapping = RepositoryMapping.getMapping( project );
        if( mapping == null )
            return null;

        Repository repo = mapping.getRepository();

        String remoteName = Constants.DEFAULT_REMOTE_NAME;// "origin";
        try
        {
            RemoteConfig rc = new RemoteConfig( repo.getConfig(), remoteName );
            if( rc.getURIs().isEmpty() )
                return null;

            URIish uri = rc.getURIs().get( 0 );
            return uri;
        }
        catch( URISyntaxException e )
        {
            CloudPlugin.log( e );
        }

        return null;
    }

    /**
     * Asks the JVM default ProxySelector for the URL and keeps the first proxy offered. That can
     * be Proxy.NO_PROXY for direct connections, while a malformed URL gives null.
     */
    public static Proxy getProxy( String apiUrl )
    {
        Proxy proxy = null;
        try
        {
            ProxySelector def = ProxySelector.getDefault();
            URI uri;
            uri = new URI( apiUrl );
            List<Proxy> l = def.select( uri );
            if( l != null && l.size() > 0 )
            {
                proxy = l.get( 0 );
            }
        }
        catch( URISyntaxException e )
        {
            // ignore
        }
        return proxy;
    }

    /**
     * Builds a ProfileWebService REST client against baseUrl + "/api", adding the slash only when
     * missing. The client authenticates with the given credentials through the selected proxy.
     */
    public static ProfileWebService getProfileWebServiceClient( String baseUrl, String user, String passwd )
            throws MalformedURLException
    {

        /*
         * Temporarily swap the current thread's context class loader for
         * ProfileWebService client creation.
         */
        ClassLoader savedClassLoader = Thread.currentThread().getContextClassLoader();
        // The context class loader is set to the loader that defined ProfileWebService while the
        // client and its delegate are constructed, then put back on the last line.
        ClassLoader profileClassLoader = ProfileWebService.class.getClassLoader();
        Thread.currentThread().setContextClassLoader( profileClassLoader );
        String apiUrl = baseUrl.endsWith( "/" ) ? baseUrl + "api" : baseUrl + "/api";
        ProfileWebServiceClient client = new ProfileWebServiceClient();
        client.setBaseUrl( apiUrl );
        ApacheHttpRestClientDelegate springDelegate = new ApacheHttpRestClientDelegate( user, passwd,
                getProxy( apiUrl ) );
        client.setRestClientDelegate( springDelegate );
        Thread.currentThread().setContextClassLoader( savedClassLoader );

        return client;
    }

    /**
     * Same URL and credential scheme as the profile client, pointed at the SCM service URL of one
     * project service. No class loader swap is done here.
     */
    public static ScmServiceClient getScmServiceClient( ICloudProfile profile, ProjectService scmService )
            throws MalformedURLException
    {
        String user = profile.getUser().content();
        String passwd = profile.getPassword().content();
        String baseUrl = scmService.getUrl();
        String apiUrl = baseUrl.endsWith( "/" ) ? baseUrl + "api" : baseUrl + "/api";
        ScmServiceClient client = new ScmServiceClient();
        client.setBaseUrl( apiUrl );
        ApacheHttpRestClientDelegate httpClientDelegate = new ApacheHttpRestClientDelegate( user, passwd,
                getProxy( apiUrl ) );
        client.setRestClientDelegate( httpClientDelegate );
        return client;
    }

    /**
     * Any failure, including connection or authentication errors, yields an empty list. It is
     * logged only in Dev Cloud debug mode, so callers cannot tell failure from a service with no
     * repositories.
     */
    public static List<ScmRepository> getGitRepositories( ICloudProfile devProfile, ProjectService scmService )
    {
        try
        {
            ScmServiceClient client = getScmServiceClient( devProfile, scmService );
            return client.getScmRepositories();
        }
        catch( Exception e ) // log it only in dev cloud debug mode
        {
            if( OracleCloudTools.isDevCloudDebugMode() )
                CloudPlugin.log( e );
        }
        return Collections.emptyList();
    }

    /**
     * Cache of retrieved cloud project names
     */
    private static Map<String, List<String>> cloudProjectNamesCache = new HashMap<>();

    public static void resetCache()
    {
        cloudProjectNamesCache.clear();
    }

    /**
     * Derives the organization id from the descriptor. Non-internal services use the lower-cased
     * name plus "-" plus identity domain, so "Dev" with domain "acme" gives "dev-acme". Internal
     * ones use the identity domain alone.
     */
    public static List<CloudProject> getCloudProjects( DevServiceDesc devService ) throws MalformedURLException
    {
        ICloudProfile profile = devService.devCloudProfile();
        String dcsServiceId = devService.getName().toLowerCase() + "-" + profile.getIdentityDomain().content();
        if( devService.isInternal() )
        {
            dcsServiceId = profile.getIdentityDomain().content();
        }
        String dcsUrl = devService.getDevServiceUrl();
        return getCloudProjects( profile, dcsUrl, dcsServiceId );

    }

    /**
     * Get all cloud projects for the given user
     * 
     * @param profile
     * @return List of cloud projects, or null on failure
     */
    public static List<CloudProject> getCloudProjects( ICloudProfile profile, String dcsUrl, String dcsServiceId )
            throws MalformedURLException
    {
        /*
         * Temporarily swap the current thread's context class loader for
         * ProfileWebService client creation.
         */
        ClassLoader savedClassLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader profileClassLoader = ProfileWebService.class.getClassLoader();
        Thread.currentThread().setContextClassLoader( profileClassLoader );
        List<CloudProject> ret = null;
        try
        {
            if( dcsUrl == null )
            {
                String dcsBaseUrl = profile.getDevCloudBaseUrl().content();
                if( !dcsBaseUrl.endsWith( "/" ) )
                {
                    dcsBaseUrl += "/";
                }
                dcsUrl = dcsBaseUrl + dcsServiceId + "/";
            }
            ret = findProjects( dcsUrl, profile, dcsServiceId );
        }
        catch( Exception e )
        {
            if( OracleCloudTools.isDevCloudDebugMode() )
                CloudPlugin.log( e );
        }
        finally
        {
            // Restored in finally so the caller's context class loader survives even when the REST
            // call throws.
            Thread.currentThread().setContextClassLoader( savedClassLoader );
        }
        return ret;
    }

    /**
     * Performs the same project lookup as getCloudProjects only to see whether it succeeds. The
     * project list is discarded, and any exception is turned into an error Status carrying it.
     */
    public static Status validate( ICloudProfile profile, String dcsServiceId )
    {

        /*
         * Temporarily swap the current thread's context class loader for
         * ProfileWebService client creation.
         */
        ClassLoader savedClassLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader profileClassLoader = ProfileWebService.class.getClassLoader();
        Thread.currentThread().setContextClassLoader( profileClassLoader );
        try
        {
            String dcsBaseUrl = profile.getDevCloudBaseUrl().content();
            if( !dcsBaseUrl.endsWith( "/" ) )
            {
                dcsBaseUrl += "/";
            }
            // Unlike getCloudProjects, the URL is always built from the profile base URL and the
            // given service id.
            String dcsUrl = dcsBaseUrl + dcsServiceId + "/";
            findProjects( dcsUrl, profile, dcsServiceId );
        }
        catch( Exception e )
        {
            return Status.createErrorStatus( e );
        }
        finally
        {
            Thread.currentThread().setContextClassLoader( savedClassLoader );
        }
        return Status.createOkStatus();

    }

    /**
     * Uses RESTful API to return all the projects for this profile
     */
    public static List<CloudProject> findProjects( String url, ICloudProfile profile, String dcsServiceId )
            throws MalformedURLException
    {

        //for debugging purposes
        if( OracleCloudTools.isDevCloudDebugMode() )
        {
            CloudPlugin.logInfo( "Finding Cloud projects with REST call: " + url );
            // In debug mode the request URL is logged and the HTTPS connection setup from
            // OracleCloudTools is applied before any call.
            OracleCloudTools.setupHttpsURLConnection();
        }

        List<CloudProject> ret = new ArrayList<>();

        ProfileWebService client = getProfileWebServiceClient( url, profile.getUser().content(),
                profile.getPassword().content() );

        ProjectsQuery query = new ProjectsQuery( ProjectRelationship.MEMBER, null );
        query.setOrganizationIdentifier( dcsServiceId );
        // Identifiers from the member query, kept in a set so each ALL project is checked in one
        // lookup.
        TreeSet<String> memberProjects = new TreeSet<String>();
        QueryResult<Project> result = client.findProjects( query );
        for( Project p : result.getResultPage() )
        {
            memberProjects.add( p.getIdentifier() );
        }
        query = new ProjectsQuery( ProjectRelationship.ALL, null );
        query.setOrganizationIdentifier( dcsServiceId );
        result = client.findProjects( query );
        for( Project p : result.getResultPage() )
        {
            CloudProject cp = new CloudProject( profile, p );
            if( memberProjects.contains( p.getIdentifier() ) )
            {
                cp.setMember( true );
            }
            ret.add( cp );
        }
        return ret;

    }

    /**
     * Uses RESTful API to return all the roles that this user has in this Dev
     * cloud service instance
     * 
     * @param baseUrl
     * @param profile
     * @param dcsServiceId
     * @param showAll
     * @return the role names
     */
    public static List<String> getUserDcsRoles( String baseUrl, ICloudProfile profile, String dcsServiceId,
            boolean showAll ) throws Exception
    {
        List<String> ret = new ArrayList<>();
        String apiUrl = baseUrl.endsWith( "/" ) ? baseUrl + "api" : baseUrl + "/api";

        String identityDomain = profile.getIdentityDomain().content();
        apiUrl += "/organization/" + dcsServiceId + "-" + identityDomain + "/roles";

        ObjectMapper mapper = new ObjectMapper();
        ApacheHttpClient client = new ApacheHttpClient( profile.getUser().content(), profile.getPassword().content(),
                identityDomain );
        Map<String, String> headers = new HashMap<String, String>();
        // The identity domain is sent both to the client constructor and as the X-ID-TENANT-NAME
        // header.
        headers.put( "X-ID-TENANT-NAME", identityDomain );
        headers.put( "Content-Type", "application/json" );

        ApacheHttpClient.ResponseData responseData = client.doGet( apiUrl, headers, null );
        String out = responseData.bodyText;
        @SuppressWarnings( "unchecked" )
        Map<String, Object> jaasService = mapper.readValue( out, Map.class );
        @SuppressWarnings( "unchecked" )
        List services = (List) jaasService.get( "stringList" );
        Iterator it = services.iterator();
        while( it.hasNext() )
        {
            ret.add( it.next().toString() );
        }
        return ret;
    }

    /**
     * Refetches all projects and returns the one whose identifier equals projId exactly
     * (case-sensitive). Any exception is swallowed and yields null.
     */
    public static CloudProject findCloudProjectById( DevServiceDesc devService, String projId )
    {
        try
        {
            List<CloudProject> projects = getCloudProjects( devService );
            for( CloudProject cp : projects )
            {
                if( cp.getProject().getIdentifier().equals( projId ) )
                {
                    return cp;
                }
            }
        }
        catch( Exception e )
        {
            // cant access
        }
        return null;
    }

    /**
     * Use the web service client to retrieve the list of project services
     * 
     * @param devService
     * @param projectId
     * @return List of ProjectService for the identified cloud project
     */
    public static List<ProjectService> getProjectServices( DevServiceDesc devService, String projectId )
    {

        try
        {
            List<CloudProject> projects = getCloudProjects( devService );
            for( CloudProject pp : projects )
            {
                Project p = pp.getProject();
                String projId = p.getIdentifier();
                if( projId.equalsIgnoreCase( projectId ) )
                {
                    List<ProjectService> ret = p.getProjectServices();
                    return ret;
                }
            }

        }
        catch( Exception e )
        {
            CloudPlugin.log( e );
        }
        return Collections.emptyList();
    }

    /**
     * Get the hudson url for the given project
     * 
     * @param devService
     * @param cloudProjId
     * @return The given project hudson url
     */
    public static String getHudsonUrl( DevServiceDesc devService, String cloudProjId )
    {
        List<ProjectService> projectServices = getProjectServices( devService, cloudProjId );
        for( ProjectService ps : projectServices )
        {
            if( ps.getServiceType() == ServiceType.BUILD )
            {
                return ps.getUrl();
            }
        }
        return null;
    }

    public static String getHudsonWebUrl( DevServiceDesc devProfile, String cloudProjId )
    {
        List<ProjectService> projectServices = getProjectServices( devProfile, cloudProjId );
        for( ProjectService ps : projectServices )
        {
            if( ps.getServiceType() == ServiceType.BUILD )
            {
                String url = ps.getWebUrl();
                url = url.replaceFirst( "/profile/", "/" ).replaceFirst( "/s/", "/#projects/" );
                return url;
            }
        }
        return null;
    }

    /**
     * Get the maven url repository for the given project
     * 
     * @param devProfile
     * @param cloudProjName
     * @return the given project maven repository url
     */
    public static String getMavenUrl( DevServiceDesc devProfile, String cloudProjName )
        {
        List<ProjectService> projectServices = getProjectServices( devProfile, cloudProjName );
        for( ProjectService ps : projectServices )
        {
            if( ps.getServiceType() == ServiceType.MAVEN )
            {
                return ps.getUrl();
            }
        }
        return null;
        }

    /**
     * get the git repository urls for the given cloud project
     * 
     * @param devService
     * @param cloudProjName
     * @return The git repository urls
     */
    public static List<String> getGitUrls( DevServiceDesc devService, String cloudProjName )
        {
        List<String> ret = new ArrayList<String>();
        List<ProjectService> projectServices = getProjectServices( devService, cloudProjName );
        for( ProjectService ps : projectServices )
        {
            if( ps.getServiceType() == ServiceType.SCM )
            {
                List<ScmRepository> gitRepositories = getGitRepositories( devService.devCloudProfile(), ps );
                for( ScmRepository repo : gitRepositories )
                {
                    ret.add( repo.getUrl() );
                }
            }
        }
        return ret;
    }

    /**
     * Returns the service URL of the first SCM service itself, not of any repository within it.
     */
    public static String getGitBaseUrl( DevServiceDesc devProfile, String cloudProjName )
    {
        List<ProjectService> projectServices = getProjectServices( devProfile, cloudProjName );
        for( ProjectService ps : projectServices )
        {
            if( ps.getServiceType() == ServiceType.SCM )
            {
                String gitUrl = ps.getUrl();
                return gitUrl;
            }
        }
        return null;
    }

    /**
     * get the git repository web url for the given cloud project
     * 
     * @param devProfile
     * @param cloudProjName
     * @return The git repository web url
     */
    public static String getGitWebUrl( DevServiceDesc devProfile, String cloudProjName )
    {
        List<ProjectService> projectServices = getProjectServices( devProfile, cloudProjName );
        for( ProjectService ps : projectServices )
        {
            if( ps.getServiceType() == ServiceType.SCM )
            {
                String gitUrl = ps.getWebUrl();
                gitUrl = gitUrl.replaceFirst( "/profile/", "/" ).replaceFirst( "/s/", "/#projects/" );
                return gitUrl;
            }
        }
        return null;
    }

    public static String getDomainPrefix( String baseUrl )
    {
        String domainPrefix = "";
        //first get domain prefix
        if( ( baseUrl.startsWith( "http://" ) || baseUrl.startsWith( "https://" ) ) && baseUrl.indexOf( "." ) > 0 )
        {
            domainPrefix = baseUrl.substring( baseUrl.indexOf( "://" ) + 3, baseUrl.indexOf( "." ) );
        }
        return domainPrefix;
    }

    /**
     * Only works when the project sits directly inside a Git working tree, meaning its parent
     * folder holds a .git repository. Otherwise the result is null.
     */
    public static String findCloudProjectIdFor( IProject project )
    {
        final File parentFile = project.getLocation().toFile().getParentFile();
        File gitDir = new File( parentFile, Constants.DOT_GIT );
        boolean isGitRepo = org.eclipse.jgit.lib.RepositoryCache.FileKey.isGitRepository( gitDir, FS.DETECTED );
        if( isGitRepo )
        {
            URIish remoteGitUrl = getRemoteGitUrl( project );
            if( remoteGitUrl == null )
            {
                return null;
            }
            String path = remoteGitUrl.getPath();
            // Splitting keeps an empty first element for the leading slash. "/a/b/c/d.git" gives
            // ["", "a", "b", "c", "d.git"], so paths[3] is "c", the third path segment.
            String[] paths = path.split( "/" );
            if( paths.length > 3 )
            {
                return paths[3];
            }

            //if parentFile name is for example "myproj.git" or just "myproj", use myproj for cloud project
            String name = parentFile.getName();
            // Four is the length of ".git", so "myproj.git" becomes "myproj".
            int end = name.endsWith( Constants.DOT_GIT_EXT ) ? name.length() - 4 : name.length();
            String cloudProjName = name.substring( 0, end );
            return cloudProjName;
        }
        return null;
    }

    /**
     * Reads the user and password stored for the URI in EGit's secure store. A StorageException is
     * logged and yields null.
     */
    public static UserPasswordCredentials getGitCredentials( URIish uri )
    {
        UserPasswordCredentials credentials = null;
        try
        {
            credentials = Activator.getDefault().getSecureStore().getCredentials( uri );
        }
        catch( StorageException e )
        {
            CloudPlugin.logError( "Failed while reading credentials.", e );
        }
        return credentials;
    }

    /**
     * Services reported unavailable are not looked up at all and give null.
     */
    public static IBuildServer findBuildServer( BuildService ps )
    {
        if( !ps.getProjectService().isAvailable() )
        {
            return null;
        }
        String url = ps.getProjectService().getUrl();

        IBuildServer server = findBuildServer( url );
        return server;
    }

    /**
     * Normalizes the URL by turning "/s2/" into "/s/" and dropping one trailing slash. It then
     * compares with each registered server URL by exact string equality, so createBuildServer must
     * store URLs normalized the same way.
     */
    public static IBuildServer findBuildServer( String url )
    {
        url = url.replace( "/s2/", "/s/" );
        if( url.endsWith( "/" ) )
        {
            url = url.substring( 0, url.length() - 1 );
        }
        List<IBuildServer> servers = BuildsUiInternal.getModel().getServers();
        for( IBuildServer s : servers )
        {
            String theUrl = s.getUrl();
            if( url.equals( theUrl ) )
            {
                return s;
            }
        }
        return null;
    }

    /**
     * Refreshes the server's configuration and selects every plan it reports. The model's plans
     * for that server are replaced with the new ones on the UI thread. The monitor must be
     * non-null; a null server returns an empty set without touching the model.
     */
    public static Set<IBuildPlan> refreshBuildPlans( final BuildServer server, IProgressMonitor monitor )
            throws OperationCanceledException, CoreException, IOException
    {
        if( server == null )
        {
            return Collections.emptySet();
        }
        monitor.setTaskName( "Refreshing build plans..." );
        final Set<IBuildPlan> addPlans = new HashSet<IBuildPlan>();

        // -1 is passed as the work amount because the number of steps is not known in advance.
        IOperationMonitor progress = OperationUtil.convert( monitor, "Refresh build status", -1 );
        IBuildServerConfiguration buildServerCfg = server.getBehaviour().refreshConfiguration( progress );
        List<IBuildPlan> plans = buildServerCfg.getPlans();
        for( IBuildPlan plan : plans )
        {
            plan.setSelected( true );
            plan.setServer( server );
            addPlans.add( plan );
        }

        // update model
        final IBuildModel model = BuildsUi.getModel();

        {
            // The model is changed with asyncExec, so this method can return before the plans are
            // in the model or saved.
            Display.getDefault().asyncExec( new Runnable()
            {
                public void run()
                {
                    // Iterates over a copy because plans are removed from the live list inside the
                    // loop. Servers are matched by identity, not by URL.
                    for( IBuildPlan plan : new ArrayList<IBuildPlan>( model.getPlans() ) )
                    {
                        if( plan.getServer() == server )
                        {
                            model.getPlans().remove( plan );
                        }
                    }
                    model.getPlans().addAll( addPlans );
                    try
                    {
                        BuildsUiInternal.save();
                    }
                    catch( IOException e )
                    {
                        CloudPlugin.log( e );
                    }
                }
            } );
        }

        return addPlans;
    }

    /**
     * Create the repository node for the 'local' git repo associated with this
     * git repo node.
     * 
     * @param gitRepoNode
     * @return the repository node, or null if no configured repository matches
     */
    public static CloudRepositoryNode createRepositoryNode( GitRepoNode gitRepoNode )
    {

        File gitRoot = getLocalGitRoot( gitRepoNode );
        File dir = new File( gitRoot, Constants.DOT_GIT );
        Repository repo = findRepository( dir );
        if( repo != null )
        {
            CloudRepositoryNode rNode = new CloudRepositoryNode( gitRepoNode, repo );
            return rNode;
        }
        return null;
    }

    /**
     * Find the configured Repository instance for the given git directory
     * 
     * @param gitRoot
     * @return Repository instance
     */
    public static Repository findRepository( File gitRoot )
    {
        RepositoryUtil repositoryUtil = org.eclipse.egit.ui.Activator.getDefault().getRepositoryUtil();
        for( String directory : repositoryUtil.getConfiguredRepositories() )
        {

            try
            {
                File gitDir = new File( directory );

                if( gitDir.exists() && gitDir.equals( gitRoot ) )
                {
                    Repository repo = repositoryCache.lookupRepository( gitDir );
                    return repo;
                }
            }
            catch( IOException e )
            {
                CloudPlugin.log( e );
            }
        }
        return null;
    }

    /**
     * Get the local git root for this git repo node
     * 
     * @param gitRepoNode
     * @return the 'new' (local) eclipse project file path, or null if the profile is disposed
     */

    public static File getLocalGitRoot( GitRepoNode gitRepoNode )
    {
        ICloudProfile profile = gitRepoNode.getCloudProjectService().getCloudProject().getProfile();
        if( profile.disposed() )
            return null;

        String remoteUrl = gitRepoNode.getUrl();
        String user = profile.getUser().content();
        return getLocalGitRoot( profile, remoteUrl, user );
    }

    /**
     * The directory is placed directly under the workspace root location.
     */
    public static File getLocalGitRoot( ICloudProfile profile, String remoteUrl, String user )
    {
        String localGitPath = getLocalGitPath( profile, remoteUrl, user );
        File workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        File file = new File( workspaceRoot, localGitPath );
        return file;
    }

    /**
     * Used to make each repo location unique - use a prefix of hash of
     * profileId/uid@remoteUrl
     * 
     * @param profile
     * @param remoteUrl
     * @return the directory name containing the eclipse project
     */
    public static String getLocalGitPath( ICloudProfile profile, String remoteUrl, String user )
    {
        int n = remoteUrl.lastIndexOf( '/' ) + 1;
        String localGitPath = remoteUrl.substring( n );
        int u = localGitPath.lastIndexOf( '_' );
        // With no underscore u is -1, so substring(0) keeps the whole segment.
        if( u != 0 ) // strip pre-fix of anything before org id name if exists
        {
            localGitPath = localGitPath.substring( u + 1 );
        }
        localGitPath = localGitPath + "-"
                + OracleCloudTools.hashText( profile.getId().content() + "/" + user + "@" + remoteUrl ).substring( 0, 4 );
        return localGitPath;

    }

    /**
     * Initialized when the class loads, so the EGit core activator must already be available by
     * then.
     */
    private static final RepositoryCache repositoryCache = Activator.getDefault().getRepositoryCache();

    /**
     * Creates the build server, or returns the existing one for the service url.
     *
     * @param ps the cloud project service
     */
    public static IBuildServer createBuildServer( CloudProjectService ps )
{
        IBuildServer server1 = findBuildServer( ps.getProjectService().getUrl() );
        if( server1 != null )
        {
            return server1;
        }

        CloudProject cp = ps.getCloudProject();
        ICloudProfile profile = cp.getProfile();
        String url = ps.getProjectService().getUrl();
        // Same "/s2/" and trailing-slash normalization as findBuildServer, so a later
        // findBuildServer call finds this server.
        url = url.replace( "/s2/", "/s/" );
        if( url.endsWith( "/" ) )
        {
            url = url.substring( 0, url.length() - 1 );
        }
        String label = profile.getConnectionName().content() + " [" + cp.getProject().getName() + "] Build Server";
        String connectorKind = "org.eclipse.mylyn.hudson";
        final List<IBuildServer> servers = BuildsUi.getModel().getServers();
        Map<String, String> defaultProperties = new HashMap<String, String>();
        defaultProperties.put( "org.eclipse.mylyn.repositories.proxy.usedefault", Boolean.TRUE.toString() );
        defaultProperties.put( "id", url );
        RepositoryLocation location = new RepositoryLocation( defaultProperties );
        final IBuildServer server = (BuildServer) BuildsUiInternal.createServer( connectorKind, location );
        // Sets the location id to the URL while keeping the credentials store bound to the
        // location.
        location.setIdPreservingCredentialsStore( url );
        UserCredentials credentials = new UserCredentials( profile.getUser().content(),
                profile.getPassword().content(), true );
        location.setLabel( label );
        location.setUrl( url );
        location.setUserName( profile.getUser().content() );
        location.setCredentials( AuthenticationType.HTTP, credentials );
        server.setName( label );
        server.setUrl( url );
        server.getAttributes().put( "id", url );
        server.getAttributes().put( "label", label );
        server.getAttributes().put( "url", url );
        String httpKey = AuthenticationType.HTTP.getKey();
        server.getAttributes().put( httpKey + ".enabled", "true" );
        ICredentialsStore newCredentialsStore = location.getCredentialsStore();
        try
        {
            // Credentials are flushed to storage before the server is added. The server list is
            // changed on the UI thread with syncExec, so the model is saved only after the server
            // is in it.
            newCredentialsStore.flush();
            Display.getDefault().syncExec( new Runnable()
            {
                public void run()
                {
                    servers.add( server );
                }
            } );
            BuildsUiInternal.save();
        }
        catch( IOException ioe )
        {
            // An I/O failure is only logged; the server object is still returned.
            CloudPlugin.log( ioe );
        }

        return server;
    }

    public static boolean hasRepositoryQueries( TaskService ts )
    {
        // Queries are looked up by the task service URL; a null or empty set means there are none.
        String url = ts.getProjectService().getUrl();
        // Cloud Services will assign the repository url as the repositoryUrl
        // attribute of the repositoryQueries.
        Set<RepositoryQuery> queryList = TasksUiPlugin.getTaskList().getRepositoryQueries( url );
        if( queryList == null || queryList.size() == 0 )
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the first task repository whose URL starts with the given prefix and whose user name
     * equals user. The user argument must be non-null, while repositories without a user name
     * never match.
     */
    public static TaskRepository findTaskRepository( String dcsProjBaseUrl, String user )
    {

                for( TaskRepository repo : TasksUiPlugin.getRepositoryManager().getAllRepositories() )
                {
                    String repoUser = repo.getUserName();
                    if ((repo.getUrl() != null) && (repo.getUrl().startsWith( dcsProjBaseUrl )) )
                    {
                        if (user.equals( repoUser ))
                        {
                            return repo;
                    }
                }
            }
        return null;
    }

    public static Set<RepositoryQuery> getRepositoryQueries( TaskService ts )
    {
        String url = ts.getProjectService().getUrl();
        // Cloud Services will assign the repository url as the repositoryUrl
        // attribute of the repositoryQueries.
        Set<RepositoryQuery> queryList = TasksUiPlugin.getTaskList().getRepositoryQueries( url );
        return queryList;
    }

    /**
     * Gets or creates the task repository first, so a repository can be created even when the
     * query already exists. The display name comes from the enum constant, for example "ABC_DEF"
     * becomes "Abc_def". An existing query with that summary is reused; otherwise a new one is
     * created with query.toString() as its reference. Exceptions give null.
     */
    public static RepositoryQuery createPredefinedQuery( TaskService ts, PredefinedTaskQuery query )
    {
        try
        {
            CloudProject cp = ts.getCloudProject();
            String url = ts.getProjectService().getUrl();
            TaskRepository taskRepo = getTaskRepository( url, cp );
            // Cloud Services will assign the repository url as the repositoryUrl
            // attribute of the repositoryQueries.
            Set<RepositoryQuery> queryList = TasksUiPlugin.getTaskList().getRepositoryQueries( url );
            String name = Character.toUpperCase( query.name().charAt( 0 ) ) + query.name().substring( 1 ).toLowerCase();
            for( RepositoryQuery rq : queryList )
            {
                if( rq.getSummary().equals( name ) )
                {
                    return rq;
                }
            }

            RepositoryQuery pq = createPredefinedQuery( taskRepo, name, query.toString() );
            return pq;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup by display name as createPredefinedQuery but never creates anything. Null comes
     * back when no query matches or when the lookup throws.
     */
    public static RepositoryQuery findPredefinedQuery( TaskService ts, PredefinedTaskQuery query )
    {
        try
        {
            String url = ts.getProjectService().getUrl();
            // Cloud Services will assign the repository url as the repositoryUrl
            // attribute of the repositoryQueries.
            Set<RepositoryQuery> queryList = TasksUiPlugin.getTaskList().getRepositoryQueries( url );
            String name = Character.toUpperCase( query.name().charAt( 0 ) ) + query.name().substring( 1 ).toLowerCase();
            for( RepositoryQuery rq : queryList )
            {
                if( rq.getSummary().equals( name ) )
                {
                    return rq;
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteQuery( RepositoryQuery rq )
    {
        TasksUiPlugin.getTaskList().deleteQuery( rq );
    }

    /**
     * Creates the query through the repository model, marks it as predefined by its URL, stores
     * the reference name under QUERY_NAME, and adds it to the task list.
     */
    public static RepositoryQuery createPredefinedQuery( TaskRepository taskRepo, String name, String refName )
    {
        RepositoryQuery mq = (RepositoryQuery) TasksUi.getRepositoryModel().createRepositoryQuery( taskRepo );
        mq.setSummary( name );
        mq.setUrl( PREDEFINED_QUERY );
        mq.setAttribute( QUERY_NAME, refName );
        TasksUiPlugin.getTaskList().addQuery( mq );
        return mq;
    }

    /**
     * Reuses a repository whose URL equals url exactly and whose user equals the profile user,
     * skipping repositories without a user. Otherwise it creates one labelled "connection
     * [project]" and tags it with connection id and project name. It sets the same credentials for
     * HTTP and repository login, flushes the credentials store and registers it.
     */
    public static TaskRepository getTaskRepository( String url, CloudProject cp )
    {
        String user = cp.getProfile().getUser().content();
        TaskRepository taskRepository = null;
        IRepositoryManager repoMgr = TasksUi.getRepositoryManager();
        for( TaskRepository repo : repoMgr.getAllRepositories() )
        {
            String repoUser = repo.getUserName();
            if( repoUser != null )
            {
                if( repo.getUrl().equals( url ) )
                {
                    if( repoUser.equals( user ) )
                    {
                        taskRepository = repo;
                        break;
                    }
                }
            }
        }
        if( taskRepository == null )
        {
            taskRepository = new TaskRepository( CONNECTOR_KIND, url );
            String label = cp.getProfile().getConnectionName().content() + " [" + cp.getProject().getName() + "]";
            taskRepository.setRepositoryLabel( label );
            taskRepository.setProperty( "category",
                    "org.eclipse.mylyn.category.tasks" );
            taskRepository.setProperty( "Connection", cp.getProfile().getId().content() );
            taskRepository.setProperty( "Project", cp.getProject().getName() );
            ICloudProfile cloudProfile = cp.getProfile();
            AuthenticationCredentials webCredentials = new AuthenticationCredentials(
                    cloudProfile.getUser().content(), cloudProfile.getPassword().content() );
            taskRepository.setCredentials( org.eclipse.mylyn.commons.net.AuthenticationType.HTTP, webCredentials, true );
            taskRepository.setCredentials( org.eclipse.mylyn.commons.net.AuthenticationType.REPOSITORY, webCredentials,
                    true );
            // The credentials store is flushed before the repository is added so the stored
            // credentials are persisted first.
            ICredentialsStore credentialsStore = LocationService.getDefault().getCredentialsStore(
                    taskRepository.getRepositoryUrl() );
            try
            {
                credentialsStore.flush();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            repoMgr.addRepository( taskRepository );
        }
        return taskRepository;
    }

    /**
     * Before deleting the repository, each open, dirty task editor whose input belongs to this
     * exact repository instance offers a confirmation to save. Editors not yet instantiated are
     * skipped because getEditor(false) does not restore them. A null repository does nothing.
     */
    public static void deactivateTaskRepository( TaskRepository taskRepo )
    {
        if( taskRepo != null )
        {
            IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .getEditorReferences();
            for( IEditorReference e : editorReferences )
            {

                IEditorPart part =  e.getEditor( false );
                if( part != null )
                {
                    Object in = part.getEditorInput();
                    if( in instanceof TaskEditorInput )
                    {
                        if( part.isDirty() && taskRepo == ( (TaskEditorInput) in ).getTaskRepository() )
                        {
                            TaskEditorInput input = (TaskEditorInput) in;
                            String msg = String.format( "Task %s has been modified. Save changes?",
                                input.getTask().getTaskId() );
                            if( MessageDialog.openConfirm( Display.getDefault().getActiveShell(), "Save Task", msg ) )
                            {
                                part.doSave( new NullProgressMonitor() );
                            }
                        }
                    }
                }
            }
            // Runs whether or not the user chose to save the modified tasks.
            DeleteTaskRepositoryAction.run( taskRepo );
        }

    }

}
