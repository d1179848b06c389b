/* Stand-in for the developer cloud service (its REST API, Hudson and Maven repository), answering what the Tasktop client
   stand-in, the Mylyn Hudson stand-in, HudsonClient, DevCloudCore and a WebDAV maven deploy send:
     {org}/api/projects?relationship=MEMBER|ALL&organization=ID     projects of an organization with their services (JSON)
     .../api/organization/{id}/roles                                 the user's roles ({"stringList":[...]})
     {org}/s/{project}/scm/api/repositories                          the project's Git repositories (URLs {org}/s/{project}/scm/{id}.git)
     {org}/s/{project}/scm/{repo}/info/refs?service=S, {repo}/git-upload-pack and {repo}/git-receive-pack (POST)
                                                                     a repository over Git's smart HTTP protocol (JGit's Upload/ReceivePack)
     {org}/s/{project}/hudson/api/json, createItem?name=N (POST), job/{J}/config.xml (GET/POST), job/{J}/build, job/{J}/api/json
     {org}/s/{project}/maven/...                                     a WebDAV Maven repository (GET, HEAD, PUT, MKCOL, PROPFIND)
   Every request needs Basic credentials of a registered user (401 with a Basic challenge otherwise). State is in memory; Git
   repositories and Maven files are on disk under the server's data folder. Start with DevCloudServer.start(). */
package cloud.stubs.devcloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.PacketLineOut;
import org.eclipse.jgit.transport.ReceivePack;
import org.eclipse.jgit.transport.RefAdvertiser;
import org.eclipse.jgit.transport.UploadPack;

/**
 * Routes each request, one at a time under the server's lock, by its path to the roles, projects
 * or a project's scm, hudson or maven handler. Each handler first checks Basic credentials against
 * the organization the path names. The Hudson part only records jobs, their config.xml and a count
 * of build requests.
 */
public final class DevCloudServer
{
    private static final class User
    {
        final String password;
        final List<String> roles;

        User( String password, List<String> roles )
        {
            this.password = password;
            this.roles = roles;
        }
    }

    private static final class Job
    {
        String config;
        int builds;

        Job( String config )
        {
            this.config = config;
        }
    }

    private static final class Project
    {
        final String org;
        final String id;
        final String name;
        final Set<String> members = new LinkedHashSet<String>();
        final List<String> repositories = new ArrayList<String>();
        final Map<String, Job> jobs = new LinkedHashMap<String, Job>();

        Project( String org, String id, String name )
        {
            this.org = org;
            this.id = id;
            this.name = name;
        }
    }

    private static final class Org
    {
        final Map<String, User> users = new LinkedHashMap<String, User>();
        final Map<String, Project> projects = new LinkedHashMap<String, Project>();
    }

    private static final Pattern SERVICE = Pattern.compile( "/([^/]+)/s/([^/]+)/(scm|hudson|maven)(/.*)?" );
    private static final Pattern PROJECTS = Pattern.compile( "/([^/]+)/api/projects" );
    private static final Pattern ROLES = Pattern.compile( ".*/api/organization/([^/]+)/roles" );
    private static final Pattern GIT = Pattern.compile( "/([^/]+)/(info/refs|git-upload-pack|git-receive-pack)" );

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Org> orgs = new LinkedHashMap<String, Org>();
    private final ObjectMapper json = new ObjectMapper();

    private DevCloudServer( HttpServer server, File dataDir )
    {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1 on a free port, keeping Git repositories and Maven files in a new temporary folder. */
    public static DevCloudServer start() throws IOException
    {
        HttpServer http = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
        DevCloudServer s = new DevCloudServer( http, Files.createTempDirectory( "devcloud" ).toFile() );
        http.createContext( "/", s::handle );
        http.setExecutor( Executors.newCachedThreadPool( r -> {
            Thread t = new Thread( r, "devcloud-server" );
            t.setDaemon( true );
            return t;
        } ) );
        http.start();
        return s;
    }

    public void stop()
    {
        server.stop( 0 );
    }

    /** The base URL (the profile's developer cloud base URL), ending with '/'. */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a user of an organization (created if new) with a password and roles. */
    public synchronized void addUser( String org, String user, String password, String... roles )
    {
        orgs.computeIfAbsent( org, k -> new Org() ).users.put( user, new User( password, List.of( roles ) ) );
    }

    /**
     * Registers a project of an organization with the given members, and creates its Git repository "{id}.git" (a bare repository
     * on disk). Returns the project identifier, "{org}_{name}" in lower case.
     */
    public synchronized String addProject( String org, String name, String... members ) throws IOException
    {
        String id = ( org + "_" + name ).toLowerCase().replaceAll( "[^a-z0-9_.-]+", "-" );
        Project p = new Project( org, id, name );
        Collections.addAll( p.members, members );
        orgs.computeIfAbsent( org, k -> new Org() ).projects.put( id, p );
        addRepository( id, id + ".git" );
        return id;
    }

    /** Creates an empty, bare Git repository of a project. */
    private void addRepository( String projectId, String repoName ) throws IOException
    {
        Project p = project( projectId );
        File dir = repositoryDir( projectId, repoName );
        try
        {
            Git.init().setBare( true ).setDirectory( dir ).call().close();
        }
        catch( Exception e )
        {
            throw new IOException( e );
        }
        p.repositories.add( repoName );
    }

    public File repositoryDir( String projectId, String repoName )
    {
        Project p = project( projectId );
        return new File( dataDir, "git/" + p.org + "/" + projectId + "/" + repoName );
    }

    /** The URL a project's Git repository is served at (smart HTTP), under the project's scm service URL. */
    public String repositoryUrl( String projectId, String repoName )
    {
        return serviceUrl( projectId, "scm" ) + repoName;
    }

    /** The URL of a project service: kind is scm, tasks, hudson or maven. */
    public String serviceUrl( String projectId, String kind )
    {
        return baseUrl() + project( projectId ).org + "/s/" + projectId + "/" + kind + "/";
    }

    /** The folder holding the project's Maven repository files. */
    public File mavenDir( String projectId )
    {
        return new File( dataDir, "maven/" + projectId );
    }

    public synchronized List<String> jobNames( String projectId )
    {
        return new ArrayList<String>( project( projectId ).jobs.keySet() );
    }

    /** The config.xml of a Hudson job (full name "{project}.{name}"), or null. */
    public synchronized String jobConfig( String projectId, String jobName )
    {
        Job j = project( projectId ).jobs.get( jobName );
        return j == null ? null : j.config;
    }

    /** How many builds a job was asked for. */
    public synchronized int buildCount( String projectId, String jobName )
    {
        Job j = project( projectId ).jobs.get( jobName );
        return j == null ? 0 : j.builds;
    }

    private Project project( String projectId )
    {
        for( Org o : orgs.values() )
        {
            Project p = o.projects.get( projectId );
            if( p != null )
            {
                return p;
            }
        }
        throw new IllegalArgumentException( "no project " + projectId );
    }

    // ---- HTTP ----

    private void handle( HttpExchange ex ) throws IOException
    {
        try
        {
            // The registration and query methods take this same lock, so a long Git push or Maven
            // upload holds up every other request until it ends.
            synchronized( this )
            {
                dispatch( ex );
            }
        }
        catch( RuntimeException e )
        {
            send( ex, 500, "text/plain", String.valueOf( e ).getBytes( StandardCharsets.UTF_8 ) );
        }
        finally
        {
            ex.close();
        }
    }

    /** The user name whose Basic credentials the request carries, if they match a registered user of the organization. */
    private String authenticate( HttpExchange ex, Org org )
    {
        String h = ex.getRequestHeaders().getFirst( "Authorization" );
        if( h == null || !h.startsWith( "Basic " ) || org == null )
        {
            return null;
        }
        String pair = new String( Base64.getDecoder().decode( h.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
        int c = pair.indexOf( ':' );
        if( c < 0 )
        {
            return null;
        }
        User u = org.users.get( pair.substring( 0, c ) );
        return u != null && u.password.equals( pair.substring( c + 1 ) ) ? pair.substring( 0, c ) : null;
    }

    private void dispatch( HttpExchange ex ) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query( ex.getRequestURI().getRawQuery() );
        Matcher m;
        if( ( m = ROLES.matcher( path ) ).matches() )
        {
            String id = m.group( 1 );
            Org org = null;
            for( Map.Entry<String, Org> e : orgs.entrySet() )
            {
                if( id.equals( e.getKey() ) || id.endsWith( "-" + e.getKey() ) )
                {
                    org = e.getValue();
                }
            }
            String user = authenticate( ex, org );
            if( user == null )
            {
                challenge( ex );
                return;
            }
            sendJson( ex, Collections.singletonMap( "stringList", org.users.get( user ).roles ) );
        }
        else if( ( m = PROJECTS.matcher( path ) ).matches() )
        {
            String orgId = query.containsKey( "organization" ) ? query.get( "organization" ) : m.group( 1 );
            Org org = orgs.get( orgId );
            String user = authenticate( ex, org != null ? org : orgs.get( m.group( 1 ) ) );
            if( user == null )
            {
                challenge( ex );
                return;
            }
            if( org == null )
            {
                send( ex, 404, "text/plain", ( "no organization " + orgId ).getBytes( StandardCharsets.UTF_8 ) );
                return;
            }
            boolean memberOnly = "MEMBER".equals( query.get( "relationship" ) );
            List<Object> ret = new ArrayList<Object>();
            for( Project p : org.projects.values() )
            {
                if( !memberOnly || p.members.contains( user ) )
                {
                    ret.add( projectJson( p ) );
                }
            }
            sendJson( ex, ret );
        }
        else if( ( m = SERVICE.matcher( path ) ).matches() )
        {
            Org org = orgs.get( m.group( 1 ) );
            Project p = org == null ? null : org.projects.get( m.group( 2 ) );
            if( authenticate( ex, org ) == null )
            {
                challenge( ex );
                return;
            }
            if( p == null )
            {
                send( ex, 404, "text/plain", new byte[ 0 ] );
                return;
            }
            String rest = m.group( 4 ) == null ? "/" : m.group( 4 );
            switch( m.group( 3 ) )
            {
                case "scm":
                    scm( ex, p, rest, query );
                    break;
                case "hudson":
                    hudson( ex, p, rest, query );
                    break;
                case "maven":
                    maven( ex, p, rest );
                    break;
            }
        }
        else
        {
            send( ex, 404, "text/plain", new byte[ 0 ] );
        }
    }

    private Map<String, Object> projectJson( Project p )
    {
        Map<String, Object> ret = new LinkedHashMap<String, Object>();
        ret.put( "identifier", p.id );
        ret.put( "name", p.name );
        List<Object> services = new ArrayList<Object>();
        String[][] kinds = { { "SCM", "scm" }, { "TASKS", "tasks" }, { "BUILD", "hudson" }, { "MAVEN", "maven" } };
        for( String[] k : kinds )
        {
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put( "serviceType", k[ 0 ] );
            s.put( "url", serviceUrl( p.id, k[ 1 ] ) );
            s.put( "webUrl", baseUrl() + p.org + "/profile/s/" + p.id + "/" + k[ 1 ] + "/" );
            services.add( s );
        }
        ret.put( "projectServices", services );
        return ret;
    }

    private void scm( HttpExchange ex, Project p, String rest, Map<String, String> query ) throws IOException
    {
        if( rest.equals( "/api/repositories" ) )
        {
            List<Object> ret = new ArrayList<Object>();
            for( String name : p.repositories )
            {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put( "name", name );
                r.put( "url", repositoryUrl( p.id, name ) );
                ret.add( r );
            }
            sendJson( ex, ret );
            return;
        }
        Matcher m = GIT.matcher( rest );
        String service = !m.matches() ? null : m.group( 2 ).equals( "info/refs" ) ? query.get( "service" ) : m.group( 2 );
        if( service == null || !service.matches( "git-(upload|receive)-pack" ) || !p.repositories.contains( m.group( 1 ) ) )
        {
            send( ex, 404, "text/plain", new byte[ 0 ] );
            return;
        }
        boolean advertise = m.group( 2 ).equals( "info/refs" );
        boolean upload = service.equals( "git-upload-pack" );
        if( !ex.getRequestMethod().equals( advertise ? "GET" : "POST" ) )
        {
            send( ex, 405, null, null );
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try( Git git = Git.open( repositoryDir( p.id, m.group( 1 ) ) ); InputStream body = ex.getRequestBody() )
        {
            Repository repo = git.getRepository();
            if( advertise )
            {
                PacketLineOut pkt = new PacketLineOut( out );
                pkt.writeString( "# service=" + service + "\n" );
                pkt.end();
                RefAdvertiser adv = new RefAdvertiser.PacketLineOutRefAdvertiser( pkt );
                if( upload )
                {
                    uploadPack( repo ).sendAdvertisedRefs( adv );
                }
                else
                {
                    receivePack( repo ).sendAdvertisedRefs( adv );
                }
            }
            else
            {
                InputStream in = "gzip".equals( ex.getRequestHeaders().getFirst( "Content-Encoding" ) ) ? new GZIPInputStream( body ) : body;
                if( upload )
                {
                    uploadPack( repo ).upload( in, out, null );
                }
                else
                {
                    receivePack( repo ).receive( in, out, null );
                }
            }
        }
        send( ex, 200, "application/x-" + service + ( advertise ? "-advertisement" : "-result" ), out.toByteArray() );
    }

    /** JGit's server side of a fetch, one request at a time (stateless, as over HTTP). */
    private static UploadPack uploadPack( Repository repo )
    {
        UploadPack ret = new UploadPack( repo );
        ret.setBiDirectionalPipe( false );
        return ret;
    }

    /** JGit's server side of a push, one request at a time (stateless, as over HTTP). */
    private static ReceivePack receivePack( Repository repo )
    {
        ReceivePack ret = new ReceivePack( repo );
        ret.setBiDirectionalPipe( false );
        return ret;
    }

    private void hudson( HttpExchange ex, Project p, String rest, Map<String, String> query ) throws IOException
    {
        String method = ex.getRequestMethod();
        String hudsonUrl = serviceUrl( p.id, "hudson" );
        // Each job is listed with only its name and url; Hudson's own listing also gives each
        // job's color and other fields.
        if( rest.equals( "/api/json" ) )
        {
            List<Object> jobs = new ArrayList<Object>();
            for( Map.Entry<String, Job> e : p.jobs.entrySet() )
            {
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put( "name", e.getKey() );
                j.put( "url", hudsonUrl + "job/" + e.getKey() + "/" );
                jobs.add( j );
            }
            sendJson( ex, Collections.singletonMap( "jobs", jobs ) );
            return;
        }
        if( rest.equals( "/createItem" ) && method.equals( "POST" ) )
        {
            String name = p.id + "." + query.get( "name" );
            if( query.get( "name" ) == null || p.jobs.containsKey( name ) )
            {
                send( ex, 400, "text/plain", ( "A job already exists with the name " + name ).getBytes( StandardCharsets.UTF_8 ) );
                return;
            }
            p.jobs.put( name, new Job( body( ex ) ) );
            send( ex, 200, "text/plain", new byte[ 0 ] );
            return;
        }
        Matcher m = Pattern.compile( "/job/([^/]+)/(config\\.xml|build|api/json)" ).matcher( rest );
        Job job = m.matches() ? p.jobs.get( m.group( 1 ) ) : null;
        if( job == null )
        {
            send( ex, 404, "text/plain", new byte[ 0 ] );
            return;
        }
        switch( m.group( 2 ) )
        {
            case "config.xml":
                if( method.equals( "POST" ) )
                {
                    job.config = body( ex );
                    send( ex, 200, "text/plain", new byte[ 0 ] );
                }
                else
                {
                    send( ex, 200, "application/xml", job.config.getBytes( StandardCharsets.UTF_8 ) );
                }
                break;
            case "build":
                // This only counts the request and accepts any HTTP method; Hudson would schedule
                // and run a build, and no build result ever exists here.
                job.builds++;
                send( ex, 200, "text/plain", new byte[ 0 ] );
                break;
            default:
                List<Object> builds = new ArrayList<Object>();
                // Build numbers run from the count down to 1, so after 3 build requests the list
                // is 3, 2, 1, and a job never built gives an empty list. Unlike Hudson's job JSON,
                // this has no lastBuild, color or result fields.
                for( int number = job.builds; number > 0; number-- )
                {
                    Map<String, Object> j = new LinkedHashMap<String, Object>();
                    j.put( "number", number );
                    j.put( "url", hudsonUrl + "job/" + m.group( 1 ) + "/" + number + "/" );
                    builds.add( j );
                }
                sendJson( ex, Collections.singletonMap( "builds", builds ) );
        }
    }

    private void maven( HttpExchange ex, Project p, String rest ) throws IOException
    {
        File root = mavenDir( p.id );
        root.mkdirs();
        File f = new File( root, URLDecoder.decode( rest, StandardCharsets.UTF_8 ) );
        if( !f.getCanonicalPath().startsWith( root.getCanonicalPath() ) )
        {
            send( ex, 403, "text/plain", new byte[ 0 ] );
            return;
        }
        switch( ex.getRequestMethod() )
        {
            case "PUT":
                f.getParentFile().mkdirs();
                boolean existed = f.exists();
                try( InputStream in = ex.getRequestBody() )
                {
                    Files.write( f.toPath(), in.readAllBytes() );
                }
                send( ex, existed ? 204 : 201, null, null );
                break;
            case "MKCOL":
                if( f.exists() )
                {
                    send( ex, 405, null, null );
                }
                else if( !f.getParentFile().isDirectory() )
                {
                    send( ex, 409, null, null );
                }
                else
                {
                    f.mkdir();
                    send( ex, 201, null, null );
                }
                break;
            case "PROPFIND":
                if( !f.exists() )
                {
                    send( ex, 404, null, null );
                    break;
                }
                // The same fixed properties are returned whatever the request body asks for, since
                // the body is never read, while WebDAV returns the properties the client names.
                StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">" );
                propResponse( xml, ex.getRequestURI().getPath(), f );
                // Any Depth other than 0 lists only the direct children, including a missing
                // header or infinity. WebDAV treats a missing header as infinity, meaning every
                // descendant.
                if( f.isDirectory() && !"0".equals( ex.getRequestHeaders().getFirst( "Depth" ) ) )
                {
                    String base = ex.getRequestURI().getPath();
                    base = base.endsWith( "/" ) ? base : base + "/";
                    File[] children = f.listFiles();
                    for( File c : children == null ? new File[ 0 ] : children )
                    {
                        propResponse( xml, base + c.getName() + ( c.isDirectory() ? "/" : "" ), c );
                    }
                }
                xml.append( "</D:multistatus>" );
                send( ex, 207, "text/xml; charset=utf-8", xml.toString().getBytes( StandardCharsets.UTF_8 ) );
                break;
            case "GET":
            case "HEAD":
                if( !f.isFile() )
                {
                    send( ex, 404, null, null );
                }
                else if( ex.getRequestMethod().equals( "HEAD" ) )
                {
                    ex.getResponseHeaders().set( "Content-Length", String.valueOf( f.length() ) );
                    ex.sendResponseHeaders( 200, -1 );
                }
                else
                {
                    send( ex, 200, "application/octet-stream", Files.readAllBytes( f.toPath() ) );
                }
                break;
            case "DELETE":
                // File.delete fails on a folder that still holds files and then answers 404,
                // whereas a WebDAV DELETE of a collection removes it with all its members.
                send( ex, f.delete() ? 204 : 404, null, null );
                break;
            default:
                send( ex, 405, null, null );
        }
    }

    private static void propResponse( StringBuilder xml, String href, File f )
    {
        xml.append( "<D:response><D:href>" ).append( href ).append( "</D:href><D:propstat><D:prop>" );
        if( f.isDirectory() )
        {
            xml.append( "<D:resourcetype><D:collection/></D:resourcetype>" );
        }
        else
        {
            xml.append( "<D:resourcetype/><D:getcontentlength>" ).append( f.length() ).append( "</D:getcontentlength>" );
        }
        xml.append( "<D:getlastmodified>" )
                .append( java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                        .format( java.time.ZonedDateTime.ofInstant( java.time.Instant.ofEpochMilli( f.lastModified() ), java.time.ZoneOffset.UTC ) ) )
                .append( "</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>" );
    }

    private static Map<String, String> query( String raw )
    {
        Map<String, String> ret = new HashMap<String, String>();
        if( raw != null )
        {
            for( String kv : raw.split( "&" ) )
            {
                int i = kv.indexOf( '=' );
                if( i > 0 )
                {
                    ret.put( URLDecoder.decode( kv.substring( 0, i ), StandardCharsets.UTF_8 ),
                            URLDecoder.decode( kv.substring( i + 1 ), StandardCharsets.UTF_8 ) );
                }
            }
        }
        return ret;
    }

    private static String body( HttpExchange ex ) throws IOException
    {
        try( InputStream in = ex.getRequestBody() )
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo( out );
            return out.toString( StandardCharsets.UTF_8 );
        }
    }

    private static void challenge( HttpExchange ex ) throws IOException
    {
        ex.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"Developer Cloud Service\"" );
        send( ex, 401, "text/plain", "Unauthorized".getBytes( StandardCharsets.UTF_8 ) );
    }

    private void sendJson( HttpExchange ex, Object value ) throws IOException
    {
        send( ex, 200, "application/json", json.writeValueAsBytes( value ) );
    }

    private static void send( HttpExchange ex, int status, String type, byte[] body ) throws IOException
    {
        if( type != null )
        {
            ex.getResponseHeaders().set( "Content-Type", type );
        }
        if( body == null || body.length == 0 )
        {
            ex.sendResponseHeaders( status, -1 );
            return;
        }
        ex.sendResponseHeaders( status, body.length );
        try( OutputStream out = ex.getResponseBody() )
        {
            out.write( body );
        }
    }
}
