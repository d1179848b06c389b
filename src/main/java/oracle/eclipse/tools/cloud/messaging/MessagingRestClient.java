/*
 * Wraps a single Apache Commons HttpClient to send authenticated GET, PUT and DELETE requests, and
 * listener-creation requests, to a messaging REST service. Each request carries the tenant name in
 * an X-ID-TENANT-NAME header. Every public request method first calls createHostConfiguration,
 * which does several things. It parses the host and port out of the URL text and applies timeouts
 * and connection limits to the shared client. It registers the stored credentials for that host
 * and port, and picks a proxy from the default ProxySelector. The request then runs on that
 * configuration, one status code counts as success, and the connection is released in a finally
 * block. PUT and DELETE retry on 409, and every failure reaches the caller as an HttpException.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.java.internal.HttpException;
import oracle.eclipse.tools.cloud.messaging.internal.MessagingPushUrl;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.io.IOUtils;

public class MessagingRestClient {
    /**
     * Source kinds for a listener: a DurableSubscription is written as a subscription element with
     * a client id, and the other two as a typed source element.
     */
    public enum SourceType {Queue, Topic, DurableSubscription}
    /**
     * Target kinds for a listener: Queue and Topic become URN-style URIs, while PushUrl takes its
     * URI, method, credentials and headers from a MessagingPushUrl.
     */
    public enum TargetType {Queue, Topic, PushUrl}

    /**
     * One client per instance, so connection-manager settings and credentials set by
     * createHostConfiguration persist across all calls on this object.
     */
    private HttpClient httpClient = null;
    /**
     * Holds the proxy chosen by the most recent createHostConfiguration call and is read back
     * later in that same call.
     */
    private Proxy proxy = null;
    private String userName;
    private String passwd;

    private static final int MAX_RETRY = 5;
    private static final int WAIT_INTERVAL = 10000;

    private static final int  CONNECT_TIMEOUT = 600000;//10min
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the socket read timeout.
     */
    private static final int  SOCKET_TIMEOUT = 30 * 60 * 1000;//half hour
    private static final int  HTTP_PORT = 80;
    private static final int  HTTPS_PORT = 443;

    private static ProtocolSocketFactory sslSocketFactory = new SSLProtocolSocketFactory();

    private static ProtocolSocketFactory socketFactory = new DefaultProtocolSocketFactory();

    public
    MessagingRestClient(String userName, String passwd) {
        this.httpClient = new HttpClient();
        this.userName = userName;
        this.passwd = passwd;
    }

    /**
     * Sends a GET with requestParams encoded as the query string and returns the whole response
     * body as bytes. Only status 200 is accepted; any other status throws HttpException carrying
     * the status line.
     */
    public byte[]
    doGet(URI url, String type, String tenantName, Map<String, String> requestParams)
    throws HttpException {

        try {
            HostConfiguration hostConfig = createHostConfiguration(this.httpClient, url.toString());
            GetMethod method = new GetMethod(url.toString());
            method.setDoAuthentication(true);
            method.setRequestHeader("Content-Type", type);
            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

            try {
                if( (requestParams != null) && (requestParams.size() > 0)) {
                    List<NameValuePair> params = new ArrayList<>();
                    for( Map.Entry<String, String> entry : requestParams.entrySet() ) {
                        params.add( new NameValuePair(entry.getKey(), entry.getValue()) );
                    }
                    method.setQueryString(params.toArray(new NameValuePair[params.size()]));
                }

                int statusCode = this.httpClient.executeMethod(hostConfig, method);
                if( statusCode != 200 ) {
                    throw new HttpException( method.getStatusLine().toString() );
                }

                // The inner finally closes the stream before the outer finally releases the
                // connection, so the body is fully read while the connection is still held.
                InputStream in = method.getResponseBodyAsStream();
                try {
                    return IOUtils.toByteArray(in);
                } finally {
                    in.close();
                }
            } finally {
                method.releaseConnection();
            }
        } catch( HttpException jex )
        {
            throw jex;
        } catch( Exception ex )
        {
            throw new HttpException( ex );
        }
    }

    /**
     * Sends a PUT and returns null on status 201. If requestParams is non-empty, they are sent as
     * multipart string parts and body is ignored; otherwise body is sent as the raw request body.
     */
    public String
    doPut(URI url, String tenantName, Map<String, String> requestParams, String body)
    throws HttpException {

        try {
            HostConfiguration hostConfig = createHostConfiguration(this.httpClient, url.toString());

            PutMethod method = new PutMethod(url.toString());
            method.setDoAuthentication(true);
            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

            List<Part> partsList = new ArrayList<>();
            if( (requestParams != null) && (requestParams.size() > 0)) {
                for( Map.Entry<String, String> entry : requestParams.entrySet() ) {
                    partsList.add( new StringPart(entry.getKey(), entry.getValue()) );
                }
            }

            if( partsList.size() > 0 ) {
                Part[] parts = partsList.toArray(new Part[partsList.size()]);
                MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
                method.setRequestEntity( entity );
            } else {
                method.setRequestBody(body);
            }

            try {
                int statusCode = this.httpClient.executeMethod(hostConfig, method);
                if( statusCode == 201 ) {
                    return null;
                }

                int retries = 0;
                // The same method object is re-executed on 409 with a 30-second pause. The
                // retries++ < MAX_RETRY test allows retries 1 through 5, so at most 6 attempts and
                // about 150 seconds of waiting before giving up.
                while( statusCode == 409 && retries++ < MAX_RETRY ) {
                    Thread.sleep(30000);
                    statusCode = this.httpClient.executeMethod(hostConfig, method);
                }

                if( statusCode == 201 ) {
                    return null;
                }

                // Any status other than 201, including a 409 that outlasted the retries, ends here
                // with the status line as the message.
                throw new HttpException( method.getStatusLine().toString() );
            } finally {
                method.releaseConnection();
            }
        } catch( HttpException jex ) {
            throw jex;
        }
        catch( Exception ex )
        {
            throw new HttpException( ex );
        }
    }

    /**
     * Convenience overload that always asks for a recursive delete.
     */
    public String doDelete(URI url, String tenantName)
    throws HttpException {
        return doDelete( url, tenantName, true );
    }

    /**
     * Sends a DELETE and returns null on status 204. When force is true, the query string is
     * replaced with recursive=true.
     */
    public String doDelete(URI url, String tenantName, boolean force)
    throws HttpException {
        try {
            HostConfiguration hostConfig = createHostConfiguration(this.httpClient, url.toString());
            DeleteMethod method = new DeleteMethod( url.toString() );
            method.setDoAuthentication(true);
            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);
            if( force ) {
                NameValuePair p = new NameValuePair("recursive", "true");
                method.setQueryString(new NameValuePair[]{p});
            }

            try {
                int statusCode = this.httpClient.executeMethod(hostConfig, method);
                if( statusCode == 204 ) {
                    return null;
                }

                int retries = 0;
                // Same 409 retry scheme as doPut: up to 5 retries, 30 seconds apart.
                while( statusCode == 409 && retries++ < MAX_RETRY ) {
                    Thread.sleep(30000);
                    statusCode = this.httpClient.executeMethod(hostConfig, method);
                }

                if( statusCode == 204 ) {
                    return null;
                }

                // Unlike doPut, the error message here also includes the response body, read
                // before the finally releases the connection.
                String msg = method.getStatusLine().toString() + "\n" + method.getResponseBodyAsString();
                throw new HttpException(msg);
            } finally {
                method.releaseConnection();
            }
        } catch( HttpException jex ) {
            throw jex;
        }
        catch( Exception ex )
        {
            throw new HttpException( ex );
        }
    }

    /**
     * Creates a listener by PUTting an XML description to url; only status 201 counts as success,
     * and any other status throws with the response body as the message.
     */
    public void createListener(String url, String tenantName,
                               String listenerName,
                               SourceType srcType,
                               String source,
                               String clientId,
                               TargetType targetType,
                               String target,
                               MessagingPushUrl msgUrl)
    throws HttpException {

        // The body is built outside the try, so a runtime exception while building it propagates
        // as it is instead of being wrapped in HttpException.
        String body = createListenerBody(listenerName, srcType, source, clientId, 
                                         targetType, target, msgUrl);
        try {
            HostConfiguration hostConfig = createHostConfiguration(this.httpClient, url);

            PutMethod method = new PutMethod(url);
            method.setDoAuthentication(true);
            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);
            method.setRequestHeader("Content-Type", "application/xml");
            method.setRequestHeader("Accept", "application/xml");
            // The verification token header is added only when a push URL with a non-null token is
            // given.
            if( (msgUrl != null) && (msgUrl.getVerificationToken() != null) ) {
                method.setRequestHeader("X-OC-VERIFICATION-TOKEN", msgUrl.getVerificationToken());
            }

            StringRequestEntity entity =
                    new StringRequestEntity(body,"application/xml",null);
            method.setRequestEntity(entity);

            try {
                int statusCode = httpClient.executeMethod(hostConfig, method);
                if( statusCode == 201 ) {
                    return;
                }

                String msg = method.getResponseBodyAsString();
                throw new HttpException(msg);                
            } finally {
                method.releaseConnection();
            }
        } catch( HttpException jex ) {
            throw jex;
        }
        catch( Exception ex )
        {
            throw new HttpException( ex );
        }
    }

    /**
     * Prepares the shared client and returns a HostConfiguration for url. It changes client-wide
     * state as a side effect: connection-manager limits, preemptive authentication, and
     * credentials scoped to this host and port with any realm.
     */
    private HostConfiguration createHostConfiguration(HttpClient client, String url) {
        String host = getHost( url );
        int port = getPort( url );

        configureHttpClientConnectionManager( client );

        try {
            // Only the first proxy the selector returns is used. A malformed URL leaves the proxy
            // field unchanged, because the URISyntaxException is caught and ignored.
            List<Proxy> proxyList = ProxySelector.getDefault().select(new URI(url));
            if (proxyList != null && proxyList.size() > 0) {
                proxy = proxyList.get(0);
            }
        } catch (URISyntaxException e) {
        }

        // Preemptive authentication sends the credentials with the first request instead of
        // waiting for a 401 challenge.
        client.getParams().setAuthenticationPreemptive(true);
        if (userName != null) {
            AuthScope authScope = new AuthScope(host, port, AuthScope.ANY_REALM);
            UsernamePasswordCredentials credentials =
                    new UsernamePasswordCredentials(userName, passwd);
            client.getState().setCredentials(authScope, credentials);
        }

        HostConfiguration hostConfig = new HostConfiguration();
        // A DIRECT (NO_PROXY) selection is treated like no proxy at all, and the proxy host is
        // cleared.
        if (proxy != null && !Proxy.NO_PROXY.equals(proxy)) {
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            hostConfig.setProxy(address.getHostName(), address.getPort());
        }
        else {
            hostConfig.setProxyHost(null);
        }

        if( isRepositoryHttps( url ) ) {
            Protocol protocol = new Protocol("https", sslSocketFactory, HTTPS_PORT);
            hostConfig.setHost(host, port, protocol);
        } else {
            Protocol protocol = new Protocol("http", socketFactory, HTTP_PORT);
            hostConfig.setHost(host, port, protocol);            
        }

        return hostConfig;
    }

    /**
     * Applied on every request. The limits are 100 connections per host and 1000 in total, with a
     * 30-minute read timeout and a 600,000 ms connect timeout.
     */
    private static void
    configureHttpClientConnectionManager( HttpClient client ) {
        client.getHttpConnectionManager().getParams().setSoTimeout(SOCKET_TIMEOUT);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_TIMEOUT);
        client.getHttpConnectionManager().getParams().setMaxConnectionsPerHost
                (HostConfiguration.ANY_HOST_CONFIGURATION, 100);
        client.getHttpConnectionManager().getParams().setMaxTotalConnections(1000);
    }

    private static String
    getHost(final String repositoryUrl) {
        String result = repositoryUrl;

        int colonSlashSlash = repositoryUrl.indexOf("://");
        if (colonSlashSlash >= 0) {
            result = repositoryUrl.substring(colonSlashSlash + 3);
        }

        int colonPort = result.indexOf(':');
        int requestPath = result.indexOf('/');

        // Compute the endIndex, being aware that the URI might include an ':' that isn't part of the port
        int substringEnd;
        // A colon or slash at index 0 is ignored, because only positive indexes count as
        // delimiters.
        if (colonPort > 0 && requestPath > 0) {
            substringEnd = Math.min(colonPort, requestPath);
        } else if (colonPort > 0) {
            substringEnd = colonPort;
        } else if (requestPath > 0) {
            substringEnd = requestPath;
        } else {
            substringEnd = result.length();
        }

        return result.substring(0, substringEnd);
    }

    private static boolean
    isRepositoryHttps(final String repositoryUrl ) {
        // Case-sensitive prefix test, so a URL starting with HTTPS in capitals counts as plain
        // http.
        return repositoryUrl.matches("https.*");
    }

    private static int
    getPort(final String repositoryUrl) {
        int colonSlashSlash = repositoryUrl.indexOf("://");
        int firstSlash = repositoryUrl.indexOf("/", colonSlashSlash + 3);
        int colonPort = repositoryUrl.indexOf(':', colonSlashSlash+1);

        // Avoid having to check firstSlash != -1 below
        if (firstSlash == -1) { firstSlash = repositoryUrl.length(); }

        int result;
        if (colonPort < 0 || colonPort > firstSlash) {
            // no port specified, assume default
            result = isRepositoryHttps(repositoryUrl) ? HTTPS_PORT : HTTP_PORT;
        } else {
            // N.B. if everything after the colon is not digits, this will generate
            // a NumberFormatException, which is a RuntimeException
            int requestPath = repositoryUrl.indexOf('/', colonPort+1);
            // Avoid having to check for requestPath < 0 below
            if (requestPath < 0) requestPath = repositoryUrl.length();

            String port = repositoryUrl.substring(colonPort+1, requestPath);
            if (port.length() == 0) {
                // we have ":" followed by a path - ie, malformed
                port = isRepositoryHttps(repositoryUrl) ? "443" : "80";
            }
            result = Integer.parseInt(port);
        }
        return result;
    }

    // Escapes the XML markup characters of a value written as element content
    private static String
    escapeXml(Object value) {
        // String.valueOf turns null into the text null rather than failing.
        String text = String.valueOf(value);
        // Ampersands are replaced first so the ampersands of the entities added afterwards are not
        // escaped again. For example, a<b&c becomes a&lt;b&amp;c. Only element content is written,
        // so quotes are left alone.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds the listener XML: a name, then either a subscription or a source element, then a
     * target element. Every caller-supplied value passes through escapeXml.
     */
    private String
    createListenerBody(String listenerName,
                       SourceType srcType,
                       String source,
                       String clientId,
                       TargetType targetType,
                       String target,
                       MessagingPushUrl msgUrl) {
        StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<listener>\n");
        buf.append("<version>1.0</version>\n");
        buf.append("<name>");
        buf.append(escapeXml(listenerName));
        buf.append("</name>\n");
        
        // For durable subscriptions, source is written as the subscription name under the given
        // clientId, and no type element is emitted.
        if( srcType == SourceType.DurableSubscription ) {
            buf.append("<subscription>\n");
            buf.append("<clientId>");
            buf.append(escapeXml(clientId));
            buf.append("</clientId>\n");
            buf.append("<name>");
            buf.append(escapeXml(source));
            buf.append("</name>\n");
            buf.append("</subscription>\n");
        } else {
            buf.append("<source>\n");
            buf.append("<type>");
            // A null srcType also reaches this branch and produces an empty type element.
            if( srcType == SourceType.Queue ) {
                buf.append("queue");
            } else if( srcType == SourceType.Topic ) {
                buf.append("topic");
            }
            buf.append("</type>\n");
            buf.append("<name>");
            buf.append(escapeXml(source));
            buf.append("</name>\n");
            buf.append("</source>\n");
        }

        buf.append("<target>\n");
        // A queue or topic target is written as a URN with the target name appended, for example
        // urn:oracle:cloud:messaging:queues:orders.
        if( targetType == TargetType.Queue ) {
            buf.append("<uri>urn:oracle:cloud:messaging:queues:");
            buf.append(escapeXml(target));
            buf.append("</uri>\n");
        }
        else if( targetType == TargetType.Topic ) {
            buf.append("<uri>urn:oracle:cloud:messaging:topics:");
            buf.append(escapeXml(target));
            buf.append("</uri>\n");            
        }
        else if( targetType == TargetType.PushUrl ) {
            buf.append("<uri>");
            buf.append(escapeXml(msgUrl.getUrl()));
            buf.append("</uri>\n");
            MethodType method = msgUrl.getMethod();
            // A method other than Post or Put produces no method element.
            if( method == MethodType.Post ) {
                buf.append("<method>POST</method>\n");
            }
            else if( method == MethodType.Put ) {
                buf.append("<method>PUT</method>\n");
            }

            String user = msgUrl.getUser();
            if( user != null ) {
                buf.append("<user>");
                buf.append(escapeXml(user));
                buf.append("</user>\n");
            }

            String password = msgUrl.getPassword();
            if( password != null ) {
                buf.append("<password>");
                buf.append(escapeXml(password));
                buf.append("</password>\n");
            }

            MessagingPushUrl.HttpHeader[] headers = msgUrl.getHeaders();
            for( MessagingPushUrl.HttpHeader header : headers ) {
                // Headers with a null name or value are skipped rather than written as empty
                // elements.
                if( ( header.name != null ) && ( header.value != null ) ) {
                    buf.append("<header>\n");
                    buf.append("<name>");
                    buf.append(escapeXml(header.name));
                    buf.append("</name>\n");
                    buf.append("<value>");
                    buf.append(escapeXml(header.value));
                    buf.append("</value>\n");
                    buf.append("</header>\n");
                }
            }
        }

        buf.append("</target>\n");
        buf.append("</listener>\n");
        return buf.toString();
    }
}
