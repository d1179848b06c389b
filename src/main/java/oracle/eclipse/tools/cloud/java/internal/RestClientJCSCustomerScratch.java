/*
 * Issues authenticated HTTP GET, POST, PUT and DELETE requests, plus multipart uploads of byte
 * arrays and files, against a REST service, and sends the tenant name in an X-ID-TENANT-NAME
 * header on each request. Every public request method first calls createHostConfiguration. That
 * call parses host and port out of the URL string, applies timeouts, picks a proxy from the
 * default ProxySelector, registers preemptive username/password credentials and builds the
 * HostConfiguration the request runs on. Each method then executes the request, retries only on
 * 409 Conflict after a fixed sleep, checks for its single success code and releases the connection
 * in a finally block. The HttpClient and the cached proxy are instance state shared by all calls.
 * The static encode helpers percent-encode path segments in UTF-8.
 */
package oracle.eclipse.tools.cloud.java.internal;

import java.io.File;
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

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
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
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.io.IOUtils;
import org.eclipse.sapphire.modeling.Path;

public class RestClientJCSCustomerScratch {

	/**
	 * Created once per instance and reused by every request; its state keeps the credentials that
	 * createHostConfiguration registers.
	 */
	private HttpClient httpClient = null;
	/**
	 * Holds the proxy chosen on the most recent createHostConfiguration call. It is overwritten
	 * only when the selector returns a non-empty list, so otherwise the earlier value is used
	 * again.
	 */
	private Proxy proxy = null;
	/**
	 * When null, createHostConfiguration registers no credentials.
	 */
	private String userName;
	private String passwd;

	
	
	/**
	 * Only 409 Conflict responses are retried; with 5 retries a request runs at most 6 times.
	 */
	private static final int MAX_RETRY = 5;
	/**
	 * Pause between retries in milliseconds. doGet, doPost and the uploads wait this long (50 s
	 * over 5 retries), while doDelete and doPut wait three times as long (150 s in all).
	 */
	private static final int WAIT_INTERVAL = 10000; // 10 sec
	
	/**
	 * Applied on every createHostConfiguration call: 60 s allowed to connect and 180 s waiting for
	 * data on the socket.
	 */
	private static final int CONNECT_TIMEOUT = 60000; // 60 sec
	private static final int SOCKET_TIMEOUT = 180000; // 180 sec
	
	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;

	/**
	 * Shared by all instances; createHostConfiguration picks one or the other by whether the URL
	 * starts with "https".
	 */
	private static ProtocolSocketFactory sslSocketFactory = new SSLProtocolSocketFactory();
	private static ProtocolSocketFactory socketFactory = new DefaultProtocolSocketFactory();

	/**
	 * Only stores the credentials; no host, proxy or timeout settings are made until a request
	 * method runs.
	 */
	public RestClientJCSCustomerScratch(String userName, String passwd) {
		this.httpClient = new HttpClient();
		this.userName = userName;
		this.passwd = passwd;

	}

	/**
	 * Writes the same fixed values on each call, so calling it before every request leaves the
	 * settings unchanged after the first time.
	 */
	private static void configureHttpClientConnectionManager(HttpClient httpClient) {
		// Configure connection timeouts
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(SOCKET_TIMEOUT);
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_TIMEOUT);
		httpClient.getHttpConnectionManager().getParams().setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, 100);
		httpClient.getHttpConnectionManager().getParams().setMaxTotalConnections(1000);

	}

	/**
	 * Strips everything up to and including "://", then cuts at the first ':' or '/', whichever
	 * comes first. For scheme https, host h, port 8443 and path /x, the remainder "h:8443/x" has
	 * its colon at 1 and its slash at 6, so "h" is returned. Only positions above 0 count, so a
	 * ':' or '/' at the very start of the remainder is ignored.
	 */
	private static String getHost(String repositoryUrl) {
		String result = repositoryUrl;
		final int colonSlashSlash = repositoryUrl.indexOf("://"); //$NON-NLS-1$

		if (colonSlashSlash >= 0) {
			result = repositoryUrl.substring(colonSlashSlash + 3);
		}

		final int colonPort = result.indexOf(':');
		final int requestPath = result.indexOf('/');
		final int substringEnd;

		if (colonPort > 0 && requestPath > 0) {
			substringEnd = Math.min(colonPort, requestPath);
		}
		else if (colonPort > 0) {
			substringEnd = colonPort;
		}
		else if (requestPath > 0) {
			substringEnd = requestPath;
		}
		else {
			substringEnd = result.length();
		}

		return result.substring(0, substringEnd);
	}

	/**
	 * The regex must match the whole string, so this is true only when the URL begins with
	 * lowercase "https"; an uppercase scheme counts as plain http.
	 */
	private static boolean isRepositoryHttps(String repositoryUrl) {
		return repositoryUrl.matches("https.*");
	}

	/**
	 * Looks for a port only between "://" and the first '/' after it, so a colon further on
	 * belongs to the path and gives the default. After the scheme, "h:8443/x" yields the text
	 * "8443" and returns 8443. "h:/x" yields empty text and returns 443 or 80 by scheme.
	 */
	private static int getPort(String repositoryUrl) {
		final int colonSlashSlash = repositoryUrl.indexOf("://"); //$NON-NLS-1$
		int firstSlash = repositoryUrl.indexOf("/", colonSlashSlash + 3); //$NON-NLS-1$
		// Starting one past "://" skips the scheme's own colon.
		final int colonPort = repositoryUrl.indexOf(':', colonSlashSlash + 1);
		if (firstSlash == -1) {
			firstSlash = repositoryUrl.length();
		}

		if (colonPort < 0 || colonPort > firstSlash) {
			return isRepositoryHttps(repositoryUrl) ? HTTPS_PORT : HTTP_PORT;
		}

		int requestPath = repositoryUrl.indexOf('/', colonPort + 1);

		if (requestPath < 0) {
			requestPath = repositoryUrl.length();
		}

		final String port = repositoryUrl.substring(colonPort + 1, requestPath);

		if (port.length() == 0) {
			return isRepositoryHttps(repositoryUrl) ? HTTPS_PORT : HTTP_PORT;
		}
		else {
			// Non-digit port text makes parseInt throw NumberFormatException, which the public
			// request methods wrap in HttpException.
			return Integer.parseInt(port);
		}
	}

	/**
	 * Runs before each request. It resets timeouts, refreshes the proxy field, registers
	 * credentials for this URL's host and port, and returns a HostConfiguration whose socket
	 * factory follows the URL's scheme. The port passed to setHost comes from getPort, while the
	 * Protocol's default port stays 443 or 80.
	 */
	@SuppressWarnings("deprecation")
	private HostConfiguration createHostConfiguration(HttpClient httpClient, String repositoryURL) {
		final String host = getHost(repositoryURL);
		final int port = getPort(repositoryURL);

		// configure connection timeout
		configureHttpClientConnectionManager(httpClient);
		try {
			final ProxySelector proxySelector = ProxySelector.getDefault();
			final URI uri = new URI(repositoryURL);

			// Only the first entry is taken. A URL that fails URI parsing leaves the previously
			// cached proxy in place.
			final List<Proxy> proxies = proxySelector.select(uri);

			if (proxies != null && proxies.size() > 0) {
				this.proxy = proxies.get(0);
			}

		}
		catch (URISyntaxException e) {
			// Ignore
		}

		// setup credentials
		httpClient.getParams().setAuthenticationPreemptive(true);

		// With preemptive authentication, set just above, these credentials go out with the first
		// request instead of after a 401 challenge. The scope limits them to this host and port,
		// in any realm.
		if (userName != null) {

			final AuthScope authScope = new AuthScope(host, port, AuthScope.ANY_REALM);
			final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
					userName, passwd);
			httpClient.getState().setCredentials(authScope, credentials);

		}

		final HostConfiguration hostConfig = new HostConfiguration();

		if (proxy != null && !Proxy.NO_PROXY.equals(proxy)) {
			// NO_PROXY is ruled out by the check above since it has no address; the cast requires
			// the proxy's address to be an InetSocketAddress.
			final InetSocketAddress address = (InetSocketAddress) proxy.address();
			hostConfig.setProxy(address.getHostName(), address.getPort());
		}
		else {
			// Clear proxy host value
			hostConfig.setProxyHost(null);
		}

		// The URL's own port is passed explicitly, so a non-default port such as 8443 is still
		// used.
		if (isRepositoryHttps(repositoryURL)) {
			final Protocol protocol = new Protocol("https", sslSocketFactory, HTTPS_PORT); //$NON-NLS-1$
			hostConfig.setHost(host, port, protocol);

		}
		else {
			final Protocol protocol = new Protocol("http", socketFactory, HTTP_PORT); //$NON-NLS-1$
			hostConfig.setHost(host, port, protocol);
		}
		return hostConfig;

	}

	/**
	 * Returns the body of a 200 response as bytes. Entries of params become query parameters,
	 * replacing any query parsed from the URI.
	 */
	public byte[] doGet(URI uri, String contentType, String tenant, Map<String, String> params) throws HttpException {

		int statusCode;
		try {
			final HostConfiguration hostConfig = createHostConfiguration(this.httpClient, uri.toString());

			final GetMethod method = new GetMethod(uri.toString());
			method.setDoAuthentication(true);
			method.setRequestHeader("Content-Type", contentType);
			method.setRequestHeader("X-ID-TENANT-NAME", tenant);
			

			try {
				if(params != null && params.size() > 0) {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for(Map.Entry<String,String> e : params.entrySet()) {
						pairs.add(new NameValuePair(e.getKey(),e.getValue()));
					}
					method.setQueryString(pairs.toArray(new NameValuePair[pairs.size()]));
				}
				statusCode = httpClient.executeMethod(hostConfig, method);
				// Success is exactly 200. A 409 Conflict is retried up to MAX_RETRY times on the
				// same method object, with WAIT_INTERVAL sleeps; any other code, or a 409 that
				// persists, throws with the status line.
				if (statusCode != 200) {
					int retry = 0;

					while (statusCode == HttpStatus.SC_CONFLICT && retry < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if (statusCode != 200) {
						throw new HttpException(method.getStatusLine().toString());
					}

				}

				
				// The body is copied into memory before the finally block releases the connection,
				// since the stream cannot be read after release.
				try (InputStream in = method.getResponseBodyAsStream()) {
					final byte[] body = IOUtils.toByteArray(in);
					return body;
				}
			}
			finally {
				method.releaseConnection();
			}

		}
		catch (HttpException e) {
			// Rethrown as it is so it is not wrapped again by the catch below, which turns IO
			// errors, interrupted sleeps and port parse failures into HttpException.
			throw e;
		}
		catch (Exception e) {
			throw new HttpException(e);
		}

	}

	/**
	 * Sends params as multipart string parts, with no body at all when params is null or empty,
	 * and expects 201 Created. Returns the Location header of the response, or null when it has
	 * none; header names are compared case-sensitively.
	 */
	public String doPost(URI uri, String tenant, Map<String, String> params) throws HttpException {

		int statusCode;

		try {

			final HostConfiguration hostConfig = createHostConfiguration(this.httpClient, uri.toString());

			final PostMethod method = new PostMethod(uri.toString());
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenant);
			

			List<Part> partsList = new ArrayList<Part>();
			if (params != null && params.size() > 0) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					partsList.add(new StringPart(entry.getKey(), entry.getValue()));
				}
			}
			if(partsList.size() > 0) {
				Part[] parts = partsList.toArray(new Part[partsList.size()]); 
				MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, method.getParams());
				method.setRequestEntity(requestEntity);
			}

			try {
				statusCode = httpClient.executeMethod(hostConfig, method);
				// Same retry rule as doGet, but 201 is the only success code.
				if (statusCode != HttpStatus.SC_CREATED) {
					int retry = 0;

					while (statusCode == HttpStatus.SC_CONFLICT && retry < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if (statusCode != HttpStatus.SC_CREATED) {
						throw new HttpException(method.getStatusLine().toString());
					}
				}
				for (final Header header : method.getResponseHeaders()) {
					if("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
				return null;
			}
			finally {
				method.releaseConnection();
			}
		}
		catch (HttpException e) {
			throw e;
		}
		catch (Exception e) {
			throw new HttpException(e);
		}

	}

	/**
	 * Posts the bytes as a single multipart file part named "file", which also serves as its file
	 * name. Unlike doPost, a 201 response without a Location header is treated as a failure and
	 * throws.
	 */
	public String uploadContent(URI uri, final byte[] content, final String tenant) throws HttpException {
		int statusCode;
		try {

			final HostConfiguration hostConfig = createHostConfiguration(this.httpClient, uri.toString());
			
			final PostMethod method = new PostMethod(uri.toString());
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenant);
			PartSource partSource = new ByteArrayPartSource("file", content);
			Part[] parts = {new FilePart("file",partSource)};
			
			MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(requestEntity);
			
			
			
			try {
				statusCode = httpClient.executeMethod(hostConfig, method);
				if (statusCode != HttpStatus.SC_CREATED) {
					int retry = 0;

					while (statusCode == HttpStatus.SC_CONFLICT && retry < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if (statusCode != HttpStatus.SC_CREATED) {
						throw new HttpException(method.getStatusLine().toString());
					}
				}
				for (final Header header : method.getResponseHeaders()) {
					if ("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
				throw new HttpException("Failed to create file " + uri.toString());
			}
			finally {
				method.releaseConnection();
			}

		}
		catch (HttpException e) {
			throw e;
		}
		catch (Exception e) {
			throw new HttpException(e);
		}
	}
	
	/**
	 * Works like uploadContent but sends the given file under its own name. If the file is
	 * missing, the FilePart constructor throws, and the exception ends up wrapped in
	 * HttpException.
	 */
	public String uploadFile(URI uri, final File file, final String tenant) throws HttpException {
		int statusCode;
		try {

			final HostConfiguration hostConfig = createHostConfiguration(this.httpClient, uri.toString());
			
			final PostMethod method = new PostMethod(uri.toString());
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenant);
			FilePart filePart = new FilePart("file",file.getName(), file);
			Part[] parts = {filePart};
			
			MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(requestEntity);
			
			
			
			try {
				statusCode = httpClient.executeMethod(hostConfig, method);
				if (statusCode != HttpStatus.SC_CREATED) {
					int retry = 0;

					while (statusCode == HttpStatus.SC_CONFLICT && retry < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if (statusCode != HttpStatus.SC_CREATED) {
						throw new HttpException(method.getStatusLine().toString());
					}
				}
				for (final Header header : method.getResponseHeaders()) {
					if ("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
				throw new HttpException("Failed to create file " + uri.toString());
			}
			finally {
				method.releaseConnection();
			}

		}
		catch (HttpException e) {
			throw e;
		}
		catch (Exception e) {
			throw new HttpException(e);
		}
	}
	/**
	 * Deletes recursively by default.
	 */
	public String doDelete(URI uri, final String tenant) throws HttpException  {

		return doDelete(uri, tenant, true);

	}
	
	/**
	 * Succeeds only on 204 No Content and returns null on success. With recursive set, the query
	 * string becomes "recursive=true", replacing any query in the URI.
	 */
	public String doDelete(URI uri, final String tenant, boolean recursive) throws HttpException  {

		int statusCode;

		try {
			final HostConfiguration hostConfig = createHostConfiguration(this.httpClient, uri.toString());

			final DeleteMethod method = new DeleteMethod(uri.toString());
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenant);
			if(recursive) {
				NameValuePair p = new NameValuePair("recursive","true");
				method.setQueryString(new NameValuePair[]{p});
			}

			try {
				statusCode = httpClient.executeMethod(hostConfig, method);
				if (statusCode != HttpStatus.SC_NO_CONTENT) {
					int retry = 0;
					while (statusCode == HttpStatus.SC_CONFLICT && retry < MAX_RETRY) {
						// Waits 30 s per retry, three times the interval used by doGet and doPost.
						Thread.sleep(WAIT_INTERVAL * 3);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}
					if (statusCode != HttpStatus.SC_NO_CONTENT) {
						// The failure message adds the response body after the status line, so
						// error details from the server reach the caller.
						final String msg = method.getStatusLine().toString() + "\n" + method.getResponseBodyAsString();
						throw new HttpException(msg);
					}
				}
				return null;
			}
			finally {
				method.releaseConnection();
			}

		}
		catch (HttpException e) {
			throw e;
		}
		catch (Exception e) {
			throw new HttpException(e);
		}

	}

	/**
	 * Builds the same multipart body as doPost but returns null on success instead of a Location;
	 * success is only 201, and 409 retries wait 30 s each.
	 */
	public String doPut(URI uri,  String tenant, Map<String, String> params) throws HttpException {

		int statusCode;

		try {

			final HostConfiguration hostConfig = createHostConfiguration(this.httpClient, uri.toString());

			final PutMethod method = new PutMethod(uri.toString());
			method.setDoAuthentication(true);
			
			method.setRequestHeader("X-ID-TENANT-NAME", tenant);
			
			List<Part> partsList = new ArrayList<Part>();
			if (params != null && params.size() > 0) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					partsList.add(new StringPart(entry.getKey(), entry.getValue()));
				}
			}
			if(partsList.size() > 0) {
				Part[] parts = partsList.toArray(new Part[partsList.size()]); 
				MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, method.getParams());
				method.setRequestEntity(requestEntity);
			}

			try {
				statusCode = httpClient.executeMethod(hostConfig, method);
				if (statusCode != HttpStatus.SC_CREATED) {
					int retry = 0;
					while (statusCode == HttpStatus.SC_CONFLICT && retry < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL * 3);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if (statusCode != HttpStatus.SC_CREATED) {
						throw new HttpException(method.getStatusLine().toString());
					}
				}
				return null;
			}
			finally {
				method.releaseConnection();
			}
		}
		catch (HttpException e) {
			throw e;
		}
		catch (Exception e) {
			throw new HttpException(e);
		}

	}
	
	public byte[] getContent(final String url, final String tenant, final String dir, final String type, Map<String, String> params) {
		try {
			// dir is appended to url without encoding, so callers pass segments already encoded,
			// for example with encode(Path). A null dir means url is used on its own.
			final URI uri = new URI(url + ((dir != null) ? dir : ""));
			final byte[] content = doGet(uri,type,tenant,params);
			return content;
		} catch (URISyntaxException e) {
			// Checked failures become RuntimeException carrying only the original message, not the
			// cause.
			throw new RuntimeException(e.getMessage());
		} catch (HttpException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/*
	 * encode each path segment
	 */

	public static String encode(final Path path) {
	    // Segments are joined with single '/' separators, with no leading or trailing slash.
	    // Segments "a b" and "c" give "a%20b/c", and an empty path gives "".
	    StringBuilder buf = new StringBuilder();
	    for (int i = 0, n=path.segmentCount(); i < n; ++i) {
	        if (buf.length() > 0) {
	            buf.append('/');
	        }
	        buf.append(encode(path.segment(i)));
	    }
	    return buf.toString();
	}

	/**
	 * Marks the characters left as they are: ASCII letters, digits and "-_.*". A char above 255
	 * reads as false from the BitSet, so non-ASCII text is always encoded.
	 */
	private static final BitSet doNotEncode = new BitSet(256);
	static {
	    for (int i = 'a'; i <= 'z'; ++i) {
	        doNotEncode.set(i);
	    }
	    for (int i = 'A'; i <= 'Z'; ++i) {
	        doNotEncode.set(i);
	    }
	    for (int i = '0'; i <= '9'; ++i) {
	        doNotEncode.set(i);
	    }
	    doNotEncode.set('-');
	    doNotEncode.set('_');
	    doNotEncode.set('.');
	    doNotEncode.set('*');
	}

	/**
	 * Uppercase hex digits, written as the two characters after each '%'.
	 */
	private static final String HEXES = "0123456789ABCDEF";
	/**
	 * Each char outside doNotEncode is replaced by the %XX form of every UTF-8 byte of its whole
	 * code point. A space gives "%20", and 'é' (U+00E9) is the bytes C3 A9, giving "%C3%A9".
	 */
	public static String encode(final String string) {

	    StringBuilder buf = new StringBuilder();
	    for (int i = 0, n=string.length(); i < n; ++i) {
	        char ch = string.charAt(i);
	        if (! doNotEncode.get(ch)) {
	            // A surrogate pair counts as one code point of length 2, so both chars are encoded
	            // together as four UTF-8 bytes.
	            int len = Character.charCount(string.codePointAt(i));
	            for (byte b : string.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
	                buf.append('%');
	                // Masking with 0xF0 before shifting drops the sign extension of a negative
	                // byte and keeps the index in 0..15. Byte 0xC3 gives 12 ('C') here and 3 on
	                // the next line.
	                buf.append(HEXES.charAt((b & 0xF0) >> 4));
	                buf.append(HEXES.charAt(b & 0xF));
	            }
	            // Skips the low surrogate; the loop's own ++i moves past the first char.
	            i += len - 1;
	        }
	        else {
	            buf.append(ch);
	        }
	    }
	    return buf.toString();
	}
}
