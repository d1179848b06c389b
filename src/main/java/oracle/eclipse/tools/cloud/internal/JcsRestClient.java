/*
 * Sends authenticated HTTP requests to a REST service through a Commons HttpClient and returns
 * response bodies or the Location header of created resources. Each public request method first
 * calls createHostConfiguration, which tunes the connection manager, picks a proxy, registers the
 * stored user name and password for the target host and port, and builds the host and protocol to
 * use. The request then carries the tenant name in a header, is executed, retried while the server
 * answers 409, checked against one expected status, and has its connection released in a finally
 * block. Static helpers parse the host and port out of URL strings and percent-encode strings and
 * paths.
 */
package oracle.eclipse.tools.cloud.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.java.internal.HttpException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.sapphire.modeling.Path;

/**
 * One instance holds one HttpClient and one set of credentials, and every request method reuses
 * both, so all calls made through an instance share the client's connection manager and credential
 * state.
 */
public class JcsRestClient {

    /**
     * Created once in the constructor and passed to createHostConfiguration and executeMethod on
     * every request.
     */
    private HttpClient httpClient = null;
    /**
     * Holds the proxy picked during the most recent createHostConfiguration call; it is only
     * overwritten when the selector returns a non-empty list, so an earlier choice stays in place
     * otherwise.
     */
    private Proxy proxy = null;
    private String userName;
    private String passwd;

    /**
     * Number of extra attempts after the first one while the status stays 409, so a request is
     * sent at most six times.
     */
    private static final int MAX_RETRY = 5;
    /**
     * Pause in milliseconds between 409 retries in doGet, doPost, uploadContent and uploadFile: 10
     * seconds, so up to 50 seconds of waiting; doDelete and doPut wait 30 seconds instead.
     */
    private static final int WAIT_INTERVAL = 10000;

    /**
     * Connect timeout of 60 seconds and read timeout of 180 seconds, both in milliseconds, applied
     * to the connection manager before each request.
     */
    private static final int CONNECT_TIMEOUT = 60000;
    private static final int SOCKET_TIMEOUT = 180000;
    /**
     * Fallback ports used by getPort when the URL gives no port, chosen by whether the URL starts
     * with https.
     */
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    /**
     * Socket factories shared by all instances; createHostConfiguration wraps one of them in a
     * Protocol object according to the URL scheme.
     */
    private static ProtocolSocketFactory sslSocketFactory = new SSLProtocolSocketFactory();
    private static ProtocolSocketFactory socketFactory = new DefaultProtocolSocketFactory();

    public JcsRestClient(String userName, String passwd) {
        this.httpClient = new HttpClient();
        this.userName = userName;
        this.passwd = passwd;
    }


    /**
     * Runs on every request through createHostConfiguration, so the same limits are written again
     * each time; it allows up to 100 connections per host and 1000 in total.
     */
    private static void configureHttpClientConnectionManager(HttpClient client) {
        client.getHttpConnectionManager().getParams().setSoTimeout(SOCKET_TIMEOUT);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_TIMEOUT);
        client.getHttpConnectionManager().getParams().setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, 100);
        client.getHttpConnectionManager().getParams().setMaxTotalConnections(1000);
        // A system property can replace the user agent; when it is unset, a built-in default
        // string is sent instead.
        String tasUserAgent = System.getProperty("Oracle.Cloud.UserAgent");
        if (tasUserAgent == null) {
          tasUserAgent = "Oracle Cloud Tools for Eclipse/12.1.3.7";
        }

        client.getParams().setParameter("http.useragent", tasUserAgent);
    }

    /**
     * Return the host part in repositoryUrl .
     * 
     * @param repositoryUrl
     *            URL to implicitly or explicitly specify protocol/host/(port)
     * @return String host
     */
    public static String getHost(final String repositoryUrl) {
        // ------------------------------------------------------------------------------------
        // URL
        // <protocol>://<host>:(<port>)/http-request[?arg0&arg1[&arg2...]|arg0=param0&arg1=param1[&arg2=param2&...]]
        // ------------------------------------------------------------------------------------

        String result = repositoryUrl;

        // Without a scheme separator the whole input is scanned as host, port and path.
        final int colonSlashSlash = repositoryUrl.indexOf("://");

        // If an explicit protocol spec exists
        if (colonSlashSlash >= 0) {
            result = repositoryUrl.substring(colonSlashSlash + 3);
        }

        // The host ends at the port spec or the request path, whichever comes first
        int substringEnd;
        final int colonPort = result.indexOf(':');
        final int requestPath = result.indexOf('/');
        // Only positions above zero count, so a string that starts with ':' or '/' falls through
        // to the last branch and the whole remainder is returned. For scheme https, host srv, port
        // 8443 and path /a, the remainder after the separator is srv:8443/a, the colon is at 3 and
        // the slash at 8, and the minimum 3 gives srv.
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

    /**
     * The pattern must match the whole string, so this is true only when the URL begins with
     * lowercase https.
     */
    static boolean isRepositoryHttps(final String repositoryUrl) {
        return repositoryUrl.matches("https.*");
    }

    /**
     * Return the port number in repositoryUrl, or the default port of its protocol.
     * 
     * @param repositoryUrl
     *            URL to implicitly or explicitly specify protocol/host/(port)
     * @return port number
     */
    public static int getPort(final String repositoryUrl) {
        // The colon search starts one past the start of the separator, so the scheme's own colon
        // is skipped; with no separator, indexOf returns -1 and the searches start at 2 and 0.
        int colonSlashSlash = repositoryUrl.indexOf("://");
        int firstSlash = repositoryUrl.indexOf("/", colonSlashSlash + 3);
        int colonPort = repositoryUrl.indexOf(':', colonSlashSlash + 1);

        if (firstSlash == -1) {
            firstSlash = repositoryUrl.length();
        }
        // A colon after the first slash belongs to the path, not the authority. For https with
        // host srv and path /a, the colon search finds nothing and 443 is returned.
        if (colonPort < 0 || colonPort > firstSlash) {
            return isRepositoryHttps(repositoryUrl) ? HTTPS_PORT : HTTP_PORT;
        }

        final int requestPath = repositoryUrl.indexOf('/', colonPort + 1);
        final int end;
        if (requestPath < 0) {
            end = repositoryUrl.length();
        } else {
            end = requestPath;
        }

        // For https with host srv, port 8443 and path /a, the colon is at 11 and the path slash at
        // 16, so the text between them is 8443; a non-numeric value here makes parseInt throw
        // NumberFormatException.
        final String port = repositoryUrl.substring(colonPort + 1, end);

        // A colon directly followed by the path or by the end of the string gives an empty port,
        // which falls back to the scheme default.
        if (port.length() == 0) {
            return isRepositoryHttps(repositoryUrl) ? HTTPS_PORT : HTTP_PORT;
        } else {
            return Integer.parseInt(port);
        }
    }


    /**
     * Preemptive authentication is switched on even when no user name is set; credentials are only
     * registered when one is, and they are scoped to this URL's host and port for any realm.
     */
    protected void configureAuthentication(HttpClient client, String url) {

        String host = getHost(url);
        int port = getPort(url);

        client.getParams().setAuthenticationPreemptive(true);
        if (userName != null) {
            AuthScope authScope = new AuthScope(host, port, AuthScope.ANY_REALM);
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, passwd);
            client.getState().setCredentials(authScope, credentials);
        }
    }

    /**
     * The steps run in this order on every request: connection limits and timeouts, proxy lookup,
     * credentials, then the host configuration itself.
     */
    private HostConfiguration createHostConfiguration(HttpClient client, String url) {
        String host = getHost(url);
        int port = getPort(url);

        configureHttpClientConnectionManager(client);

        try {
            // Use the proxy chosen by the installed ProxySelector
            List<Proxy> proxyList = ProxySelector.getDefault().select(new URI(url));
            if (proxyList != null && proxyList.size() > 0) {
                proxy = proxyList.get(0);
            }
        } catch (URISyntaxException e) {
            // ignore
        }

        configureAuthentication(client, url);

        HostConfiguration hostConfig = new HostConfiguration();
        // A NO_PROXY entry or no proxy at all means a direct connection, and the proxy host is
        // cleared on the new configuration.
        if (proxy != null && !Proxy.NO_PROXY.equals(proxy)) {
            // Assumes the selected proxy's address is an InetSocketAddress; any other address type
            // makes this cast throw, and the request method wraps that in an HttpException.
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            hostConfig.setProxy(address.getHostName(), address.getPort());
        }
        else {
            hostConfig.setProxyHost(null);
        }

        // The Protocol's default port is the scheme default, while the port passed to setHost is
        // the one parsed from the URL, so an explicit port is still honoured.
        if (isRepositoryHttps(url)) {
            Protocol protocol = new Protocol("https", sslSocketFactory, HTTPS_PORT);
            hostConfig.setHost(host, port, protocol);
        } else {
            Protocol protocol = new Protocol("http", socketFactory, HTTP_PORT);
            hostConfig.setHost(host, port, protocol);
        }

        return hostConfig;
    }

    /**
     * Empty hook called by doGet, doPost, doDelete and doPut after the tenant header is set;
     * overriding it lets a subclass add headers before the request is executed.
     */
    protected void setAuthRequestHeaders(HttpMethodBase method) {

    }

    /**
     * Returns the full response body as bytes and only accepts status 200. Any other failure
     * except HttpException, such as an IOException or an interrupted sleep, is wrapped in a new
     * HttpException.
     */
    public byte[] doGet(URI url, String type, String tenantName, Map<String, String> requestParams)
            throws HttpException {

        try {
            HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
            GetMethod method = new GetMethod(url.toString());
            method.setDoAuthentication(true);

            // The caller's type string is sent as the Content-Type header even though a GET
            // carries no body.
            method.setRequestHeader("Content-Type", type);
            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

            setAuthRequestHeaders(method);

            try {

                // Request parameters become the query string, and setQueryString replaces any
                // query already present in the URL.
                if (requestParams != null && requestParams.size() > 0) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                        params.add(new NameValuePair(entry.getKey(), entry.getValue()));
                    }
                    method.setQueryString(params.toArray(new NameValuePair[params.size()]));
                }

                int statusCode = httpClient.executeMethod(hostConfig, method);
                if (statusCode != 200) {
                    // If status code is 409 then wait and try retry the operation
                    int retry = 0;
                    // Only 409 is retried; any other non-200 status fails at once. With MAX_RETRY
                    // 5, the request can be sent six times in all before the last status is
                    // reported.
                    while (statusCode == 409 && retry < MAX_RETRY) {
                        Thread.sleep(WAIT_INTERVAL);
                        statusCode = httpClient.executeMethod(hostConfig, method);
                        retry++;
                    }
                    if (statusCode != 200) {
                        // The exception message is the status line, for example the protocol
                        // version, the code and the reason phrase.
                        throw new HttpException(method.getStatusLine().toString());
                    }
                }

                byte[] content;
                // The body is copied fully into memory before the connection is released in the
                // outer finally, which is why reading comes before releaseConnection.
                InputStream in = method.getResponseBodyAsStream();
                try {
                    content = IOUtils.toByteArray(in);
                } finally {
                    in.close();
                }

                return content;
            } finally {
                method.releaseConnection();
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    /**
     * Posts the parameters as a multipart form and returns the value of the first Location header
     * on a 201 response, or null when the response has none.
     */
    public String doPost(URI url, String tenantName, Map<String, String> requestParams)
            throws HttpException {

        try {
            HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
            PostMethod method = new PostMethod(url.toString());
            method.setDoAuthentication(true);

            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

            setAuthRequestHeaders(method);


            List<Part> partsList = new ArrayList<Part>();

            if (requestParams != null && requestParams.size() > 0) {
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    // Each map entry becomes one text part named by its key; with a null or empty
                    // map no entity is set and the POST has no body.
                    partsList.add(new StringPart(entry.getKey(), entry.getValue()));
                }
            }
            
            
            if (partsList.size() > 0) {
                Part[] parts = partsList.toArray(new Part[partsList.size()]);
                MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
                method.setRequestEntity(entity);
            }
            
            try {
                int statusCode = httpClient.executeMethod(hostConfig, method);
                // Only 201 counts as success, so a 200 response is treated as an error after the
                // 409 retry loop.
                if (statusCode != 201) {
                    // If status code is 409 then wait and try retry the operation
                    int retry = 0;
                    while (statusCode == 409 && retry < MAX_RETRY) {
                        Thread.sleep(WAIT_INTERVAL);
                        statusCode = httpClient.executeMethod(hostConfig, method);
                        retry++;
                    }
                    if (statusCode != 201) {
                        throw new HttpException(method.getStatusLine().toString());
                    }
                }

                for (Header header : method.getResponseHeaders()) {
                    // The header name is compared case-sensitively, so a header sent as location
                    // in lowercase is not matched.
                    if ("Location".equals(header.getName())) {
                        return header.getValue();
                    }
                }
            } finally {
                method.releaseConnection();
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }

        return null;
    }
    
    
    /**
     * Uploads a byte array as a single multipart file part, using file as both the part name and
     * the file name, and returns the Location of the created resource.
     */
    public String uploadContent(URI url, byte[] content, String tenantName) throws HttpException {
        
        try {
            HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
            PostMethod method = new PostMethod(url.toString());
            method.setDoAuthentication(true);

            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);
            
            Part[] parts = {new FilePart("file", new ByteArrayPartSource("file", content))};
            MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
            method.setRequestEntity(entity);
            
            try {
                int statusCode = httpClient.executeMethod(hostConfig, method);
                if (statusCode != 201) {
                    // If status code is 409 then wait and try retry the operation
                    int retry = 0;
                    while (statusCode == 409 && retry < MAX_RETRY) {
                        Thread.sleep(WAIT_INTERVAL);
                        statusCode = httpClient.executeMethod(hostConfig, method);
                        retry++;
                    }
                    if (statusCode != 201) {
                        throw new HttpException(method.getStatusLine().toString());
                    }
                }

                for (Header header : method.getResponseHeaders()) {
                    if ("Location".equals(header.getName())) {
                        return header.getValue();
                    }
                }
                
                // A 201 response without a Location header is treated as a failed upload rather
                // than returning null.
                throw new HttpException("Failed to create file "+url.toString());
                
            } finally {
                method.releaseConnection();
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }
    
    
    /**
     * Same flow as uploadContent, but the part streams the given file from disk and carries the
     * file's own name.
     */
    public String uploadFile(URI url, File file, String tenantName) throws HttpException {
        
        try {
            HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
            PostMethod method = new PostMethod(url.toString());
            method.setDoAuthentication(true);

            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);
            
            // FilePart reads the file when it is built, so a missing file fails here with a
            // FileNotFoundException, which is wrapped in an HttpException.
            FilePart filePart = new FilePart("file", file.getName(), file);
            Part[] parts = { filePart };
            MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
            method.setRequestEntity(entity);
            
            try {
                int statusCode = httpClient.executeMethod(hostConfig, method);
                if (statusCode != 201) {
                    // If status code is 409 then wait and try retry the operation
                    int retry = 0;
                    while (statusCode == 409 && retry < MAX_RETRY) {
                        Thread.sleep(WAIT_INTERVAL);
                        statusCode = httpClient.executeMethod(hostConfig, method);
                        retry++;
                    }
                    if (statusCode != 201) {
                        throw new HttpException(method.getStatusLine().toString());
                    }
                }

                for (Header header : method.getResponseHeaders()) {
                    if ("Location".equals(header.getName())) {
                        return header.getValue();
                    }
                }
                
                throw new HttpException("Failed to create file "+url.toString());
                
            } finally {
                method.releaseConnection();
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }
    
    /**
     * Defaults to a forced, recursive delete.
     */
    public String doDelete(URI url, String tenantName)throws HttpException {
        return doDelete(url, tenantName, true);
    }

    /**
     * Deletes the resource and expects status 204; the return value is always null.
     */
    public String doDelete(URI url, String tenantName, boolean force)
            throws HttpException {

        try {
            HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
            DeleteMethod method = new DeleteMethod(url.toString());
            method.setDoAuthentication(true);

            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

            setAuthRequestHeaders(method);

            // Forcing adds recursive=true as the only query parameter, replacing any query already
            // in the URL.
            if (force) {
                NameValuePair p = new NameValuePair("recursive", "true");
                method.setQueryString(new NameValuePair[] { p });
            }

            try {
                int statusCode = httpClient.executeMethod(hostConfig, method);
                if (statusCode != 204) {
                    int retry = 0;
                    while (statusCode == 409 && retry < MAX_RETRY) {
                        // Retry every 30 seconds while the status is 409, up to MAX_RETRY times
                        retry++;
                        // Each retry waits 30 seconds, so five 409 answers in a row add up to 150
                        // seconds of waiting.
                        Thread.sleep(30 * 1000);
                        statusCode = httpClient.executeMethod(hostConfig, method);
                    } 
                    if (statusCode != 204) {
                        String msg = method.getStatusLine().toString();
                        // The response body is appended to the status line so the server's
                        // explanation reaches the caller.
                        msg += "\n" + method.getResponseBodyAsString();
                        throw new HttpException(msg);
                    }
                }

            } finally {
                method.releaseConnection();
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }

        return null;
    }

    /**
     * Sends the parameters as a multipart body like doPost, but accepts only 201 and returns null
     * instead of a Location.
     */
    public String doPut(URI url, String tenantName, Map<String, String> requestParams) throws HttpException {

        try {
            HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
            PutMethod method = new PutMethod(url.toString());
            method.setDoAuthentication(true);

            method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

            setAuthRequestHeaders(method);

            List<Part> partsList = new ArrayList<Part>();

            if (requestParams != null && requestParams.size() > 0) {
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    partsList.add(new StringPart(entry.getKey(), entry.getValue()));
                }
            }

            if (partsList.size() > 0) {
                Part[] parts = partsList.toArray(new Part[partsList.size()]);
                MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
                method.setRequestEntity(entity);
            }

            try {
                int statusCode = httpClient.executeMethod(hostConfig, method);
                if (statusCode != 201) {
                    int retry = 0;
                    while (statusCode == 409 && retry < MAX_RETRY) {
                        retry++;
                        // Like doDelete, each 409 retry waits 30 seconds rather than
                        // WAIT_INTERVAL.
                        Thread.sleep(30 * 1000);
                        statusCode = httpClient.executeMethod(hostConfig, method);
                    } 
                    if (statusCode != 201) {
                        throw new HttpException(method.getStatusLine().toString());
                    }
                }

            } finally {
                method.releaseConnection();
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }

        return null;
    }
    
    
    /**
     * Builds the URI by plain string concatenation, so the path must already be encoded and must
     * supply its own leading slash.
     */
    public byte[] getContent(String url, String tenant, String path, String type, Map<String, String> requestParams) {
      try {
        URI uri = new URI(url + (path != null ? path : ""));
        byte[] content = doGet(uri, type, tenant, requestParams);
        return content;
      } catch (URISyntaxException e) {
        // Both checked exceptions are turned into a RuntimeException that keeps only the message,
        // so the original cause and stack trace are dropped.
        throw new RuntimeException(e.getMessage());
      } catch (HttpException e) {
        throw new RuntimeException(e.getMessage());
      }
    }
    
    /**
     * Encodes every segment on its own and joins them with unencoded slashes; a path with no
     * segments gives an empty string.
     */
    public static String encode(final Path path) {
        final StringBuilder buf = new StringBuilder();
        final int n = path.segmentCount();

        for (int i = 0; i < n; i++) {
            if (buf.length() > 0) {
                buf.append('/');
            }
            buf.append(encode(path.segment(i)));
        }

        return buf.toString();
    }
    
    
    /**
     * Marks the characters left as they are: ASCII letters, digits and the four symbols - _ . *;
     * any other character, including those above 255 that lie outside the set, is encoded.
     */
    private static final BitSet doNotEncode = new BitSet(256);
    static {
        for (int i = 'a'; i <= 'z'; i++) {
            doNotEncode.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            doNotEncode.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            doNotEncode.set(i);
        }
        doNotEncode.set('-');
        doNotEncode.set('_');
        doNotEncode.set('.');
        doNotEncode.set('*');

    }
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Percent-encodes each character outside doNotEncode as its UTF-8 bytes in uppercase hex, so a
     * space becomes %20 and a slash becomes %2F.
     */
    public static String encode(final String string) {
        final StringBuilder buf = new StringBuilder();
        final int n = string.length();

        for (int i = 0; i < n; i++) {
            final char ch = string.charAt(i);

            if (!doNotEncode.get(ch)) {
                // A surrogate pair counts as two chars, so both halves are taken together and
                // encoded as one four-byte UTF-8 sequence.
                final int len = Character.charCount(string.codePointAt(i));
                for (byte b : string.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
                    buf.append('%');
                    // The byte is sign-extended when it is widened to int, but the mask keeps only
                    // the high nibble. For é, whose UTF-8 bytes are C3 and A9, 0xC3 becomes -61,
                    // masking and shifting give 12, and the output is %C3 followed by %A9.
                    buf.append(HEXES.charAt((b & 0xF0) >> 4));
                    buf.append(HEXES.charAt(b & 0x0F));
                }
                // Skips the second char of a surrogate pair that has already been encoded; the
                // loop's own increment supplies the final step.
                i += len - 1;
            } else {
                buf.append(ch);
            }
        }

        return buf.toString();
    }

    public static void main(String[] args) throws HttpException, URISyntaxException, JsonParseException, JsonMappingException, IOException {



    }
}
