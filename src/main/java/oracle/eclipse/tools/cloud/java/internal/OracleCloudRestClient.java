/*
 * Sends authenticated HTTP requests for one tenant through a single commons-httpclient HttpClient
 * and turns the responses into bytes, strings, headers or a Location value. Each request method
 * first calls createHostConfiguration, which takes host and port from the URL, applies timeouts,
 * the system default proxy and Basic credentials to the shared client, and returns the target
 * HostConfiguration. The method then adds the tenant header and any caller headers, executes,
 * retries while the server answers 409 Conflict, checks for the status it expects, and releases
 * the connection in a finally block. Failures reach callers as HttpException. The static encode
 * helpers percent-encode path segments separately from the request code.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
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
import org.eclipse.sapphire.modeling.Path;

public class OracleCloudRestClient {
    /**
     * Created once per instance and reused by every request, so credentials, proxy credentials and
     * connection-manager settings written by createHostConfiguration build up in this one client.
     */
    private HttpClient httpClient = null;
    /**
     * Overwritten by each createHostConfiguration call with the first proxy the default
     * ProxySelector returns for that URL, and read in the same call to decide whether a proxy is
     * configured.
     */
    private Proxy proxy = null;
    private String tenantName, userName, passwd;
    private String proxyUserName = null;
    private String proxyPassword = null;
    
    /**
     * Number of extra attempts after the first one, so a request is sent at most six times.
     */
    private static final int MAX_RETRY = 5;
    private static final int WAIT_INTERVAL = 10000; // 10 seconds
    
	//Connection time out after 200 seconds
	// Setting read time out after 600 seconds, i.e. 10 mins
    private static final int CONNECT_TIMEOUT = 200000;
    private static final int SOCKET_TIMEOUT = 600000;
    
	private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;
    
	/**
	 * Static, so every client instance shares these two socket factories; createHostConfiguration
	 * wraps one of them in a new Protocol for each request.
	 */
	private static ProtocolSocketFactory sslSocketFactory = new SSLProtocolSocketFactory();
	private static ProtocolSocketFactory socketFactory = new DefaultProtocolSocketFactory();
	
	
    /**
     * Only stores the tenant and credentials; no connection is made until a request method runs.
     */
    public OracleCloudRestClient(String tenantName, String userName, String passwd) {
    	
        httpClient = new HttpClient();
    	
        this.tenantName = tenantName;
        this.userName = userName;
        this.passwd = passwd;
        
    }
    
    /**
     * Runs again on every request, so the connection-manager limits and the timeouts declared
     * above are reapplied each time a HostConfiguration is built.
     */
    private static void configureHttpClientConnectionManager(HttpClient httpClient) {
    	
    	 httpClient.getHttpConnectionManager().getParams().setSoTimeout(SOCKET_TIMEOUT);
    	 httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_TIMEOUT);
    	 httpClient.getHttpConnectionManager().getParams().setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, 100);
         httpClient.getHttpConnectionManager().getParams().setMaxTotalConnections(1000);
    }
    
	/**
	 * Returns the host name from a URL, with or without a scheme. Whatever follows "://" is cut at
	 * the first ':' or '/', whichever comes first. For example, if the part after the scheme is
	 * "h:8443/a", the colon is at 1 and the slash at 6, so the result is "h". Text with neither
	 * character is returned whole.
	 */
	public static String getHost(String repositoryUrl)
	{
		String result = repositoryUrl;
		int colonSlashSlash = repositoryUrl.indexOf("://");
		if (colonSlashSlash >= 0)
			result = repositoryUrl.substring(colonSlashSlash + 3);
		// Checking for > 0 rather than >= 0 means a ':' or '/' at index 0 is not used as a cut
		// point.
		int colonPort = result.indexOf(':');
		int requestPath = result.indexOf('/');
		int substringEnd;
		if (colonPort > 0 && requestPath > 0)
			substringEnd = Math.min(colonPort, requestPath);
		else if (colonPort > 0)
			substringEnd = colonPort;
		else if (requestPath > 0)
			substringEnd = requestPath;
		else
			substringEnd = result.length();
		return result.substring(0, substringEnd);
	}

	private static boolean isRepositoryHttps(String repositoryUrl) {
		// The regex must match the whole string, so this tests whether the URL starts with
		// lowercase "https". It is case-sensitive, and any other URL counts as plain HTTP.
		return repositoryUrl.matches("https.*");
	}

	private static int getPort(String repositoryUrl) {
		int colonSlashSlash = repositoryUrl.indexOf("://");
		int firstSlash = repositoryUrl.indexOf("/", colonSlashSlash + 3);
		int colonPort = repositoryUrl.indexOf(':', colonSlashSlash + 1);
		if (firstSlash == -1) {
			firstSlash = repositoryUrl.length();
		}
		// A colon after the first path slash belongs to the path, not the authority, so the
		// default port applies.
		if (colonPort < 0 || colonPort > firstSlash) {
			if (isRepositoryHttps(repositoryUrl)) {
				//default HTTPS port
				return HTTPS_PORT;
			} else {
				//default HTTP port
				return HTTP_PORT;
			}
		}
		int requestPath = repositoryUrl.indexOf('/', colonPort + 1);
		int end;
		if (requestPath < 0)
			end = repositoryUrl.length();
		else
			end = requestPath;
		String port = repositoryUrl.substring(colonPort + 1, end);
		// A URL such as "h:/p" has a colon with nothing after it, so the default port is used
		// instead of parsing an empty string.
		if (port.length() == 0) {
			if (isRepositoryHttps(repositoryUrl)) {
				//default HTTPS port
				return HTTPS_PORT;
			} else {
				//default HTTP port
				return HTTP_PORT;
			}
		} else {
			return Integer.parseInt(port);
		}
	}
	
	/**
	 * Prepares the shared client and the per-request target for one URL. The order matters: host
	 * and port are parsed first because the credential scope and the HostConfiguration both use
	 * them.
	 */
	private HostConfiguration createHostConfiguration(HttpClient httpClient, String url) {
		String host = getHost(url);
		int port = getPort(url);

		configureHttpClientConnectionManager(httpClient);
						
		URI httpURL=null;
		try {
			httpURL = new URI(url);
			// Asks the JVM-wide default ProxySelector which proxy applies to this URL and keeps
			// only the first choice. If the URL cannot be parsed as a URI, the proxy field keeps
			// whatever value it already had.
			List<Proxy> proxyList = ProxySelector.getDefault().select(httpURL);
			if(proxyList != null && proxyList.size() > 0) {
				proxy = proxyList.get(0);
			}
		} catch(URISyntaxException e) {
			
		} 
		
		
		// Preemptive authentication sends the Basic credentials with the first request instead of
		// waiting for a 401 challenge.
		httpClient.getParams().setAuthenticationPreemptive(true);

		if (userName != null) {
			// Credentials are scoped to this exact host and port for any realm. Requests to a
			// different host or port do not get them unless another call registers a scope for
			// that host and port.
			AuthScope authScope = new AuthScope(host, port,
					AuthScope.ANY_REALM);
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
					userName, passwd);
			httpClient.getState().setCredentials(authScope, credentials);
		}

		HostConfiguration hostConfig = new HostConfiguration();

		// NO_PROXY is what the default selector returns for a direct connection, so it is treated
		// the same as having no proxy.
		if(proxy != null && !(Proxy.NO_PROXY.equals(proxy))) {

			// The cast assumes the selected proxy's address is an InetSocketAddress, which is what
			// HTTP and SOCKS Proxy objects normally carry.
			InetSocketAddress address = (InetSocketAddress) proxy.address();

			hostConfig.setProxy(address.getHostName(), address.getPort());

			if ( proxyUserName != null) {
				UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(proxyUserName, proxyPassword);
				AuthScope proxyAuthScope = new AuthScope( address.getHostName(),
						address.getPort(), AuthScope.ANY_REALM);
				httpClient.getState().setProxyCredentials(proxyAuthScope, proxyCredentials);
			}

		} else {			
			// Clears any proxy setting, so the HostConfiguration connects straight to the target.
			hostConfig.setProxyHost(null);
		}		

		if (isRepositoryHttps(url)) {
			// The Protocol's default port is 443 or 80, but setHost receives the port parsed from
			// the URL, so an explicit port in the URL still takes effect.
			Protocol protocol = new Protocol("https", sslSocketFactory, HTTPS_PORT);
			hostConfig.setHost(host, port, protocol);
		} else {
			Protocol protocol = new Protocol("http", socketFactory, HTTP_PORT);
			hostConfig.setHost(host, port, protocol);
		}

		return hostConfig;
	}
    
    public byte[] doGet(URI url, Map<String, String> requestHeaders, String contentType, Map<String, String> requestParams) throws HttpException {
    	return doGet(url,requestHeaders,contentType,requestParams,false);
    }
	/**
	 * Sends a GET with the given query parameters and returns the whole response body as bytes.
	 * Only 200 counts as success. With autoRetry set, any other status is retried. Without it,
	 * only 409 is retried. The same method object is executed again after each 10-second wait, so
	 * at most 50 seconds are spent waiting before the final status is checked.
	 */
	public byte[] doGet(URI url, Map<String, String> requestHeaders, String contentType, Map<String, String> requestParams, boolean autoRetry) throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			GetMethod method = new GetMethod(url.toString());
			method.setDoAuthentication(true);
			// Content-Type is set before the caller's headers, so a Content-Type in requestHeaders
			// replaces this value.
			method.setRequestHeader("Content-Type", contentType);
			// The tenant header is set before the caller's headers, so an entry in requestHeaders
			// with the same name overrides it.
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);
			
			if(null != requestHeaders) {
				for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}
		
			try {
				if(null != requestParams && requestParams.size()>0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					for(Map.Entry<String, String> entry : requestParams.entrySet()) {
						params.add(new NameValuePair(entry.getKey(), entry.getValue()));
					}
				
					// Replaces any query string already in the URL with these parameters, which
					// the library URL-encodes.
					method.setQueryString(params.toArray(new NameValuePair[params.size()]));
				}

				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				if(HttpStatus.SC_OK != statusCode) {
					while((autoRetry || statusCode == 409) && retry < MAX_RETRY) {						
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
						if(HttpStatus.SC_OK == statusCode) {
							break;
						}
					}

					if(HttpStatus.SC_OK != statusCode) {
						throw new HttpException(method.getStatusLine().toString());
					}
				}
				// Read the body as a stream
				InputStream in = method.getResponseBodyAsStream();
				try {
					// The body is copied fully into memory before the finally block releases the
					// connection, because the stream stops being readable once the connection is
					// released.
					return IOUtils.toByteArray(in);
				} finally {
					in.close();	
				}			
			} finally {
				method.releaseConnection();
			}
		} catch(HttpException e) {
			// Rethrown unchanged so it is not wrapped twice by the general catch below, which also
			// wraps InterruptedException from the sleeps and I/O failures.
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
	}

	public Header[] doHeader(URI url, Map<String, String> requestHeaders)
			throws HttpException {
		return doHeaderImpl(url, requestHeaders, false);
	}

	public Header[] doGetHeader(URI url, Map<String, String> requestHeaders)
			throws HttpException {
		return doHeaderImpl(url, requestHeaders, true);
	}

	/**
	 * Returns only the response headers. It uses HEAD by default and GET when isGetMethod is true.
	 * The HEAD object created first is simply replaced in the GET case. Any 2xx status on the
	 * first attempt is accepted. After 409 retries, only a final 200 passes the check.
	 */
	public Header[] doHeaderImpl(URI url, Map<String, String> requestHeaders, boolean isGetMethod)
			throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient,
					url.toString());
			HttpMethodBase method = new HeadMethod(url.toString());
			if (isGetMethod) {
				method = new GetMethod(url.toString());
			}
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			if (null != requestHeaders) {
				for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}
			try {
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				if (HttpStatus.SC_OK <= statusCode && statusCode < 300) {
					// do nothing
				} else {
					while (statusCode == 409 && retry < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig,
								method);
					}
					if (HttpStatus.SC_OK != statusCode) {
						throw new HttpException(method.getStatusLine()
								.toString());
					}
				}
				Header[] ret = method.getResponseHeaders();
				return ret;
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
	 * Sends the parameters as a multipart form with one text part per entry and expects 201
	 * Created. It returns the Location header value, or null if the response has none. With no
	 * parameters, the POST goes out without a request entity.
	 */
	public String doPost(URI url, Map<String, String> requestHeaders, Map<String, String> requestParams) throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			PostMethod method = new PostMethod(url.toString());			
			method.setDoAuthentication(true);			
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			if(null != requestHeaders) {
				for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}
			
			List<Part> partsList = new ArrayList<Part>();
			
			if(requestParams != null && requestParams.size()>0) {				
				for(Map.Entry<String, String> entry : requestParams.entrySet()) {
					partsList.add(new StringPart(entry.getKey(), entry.getValue()));
				}	
			}
			if(partsList.size()>0){
				Part[] parts = partsList.toArray(new Part[partsList.size()]);
				MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
				method.setRequestEntity(entity);
			}

			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				// Only 409 triggers retries, up to five times at 10-second intervals. Any other
				// non-201 status fails at once with the status line as the message.
				if(HttpStatus.SC_CREATED != statusCode) {
					while(statusCode == 409 && retry < MAX_RETRY) {						
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if(HttpStatus.SC_CREATED != statusCode) {						
						throw new HttpException(method.getStatusLine().toString());
					}
				}
				for(Header header : method.getResponseHeaders()) {
					// The header name is compared case-sensitively, so a header sent as "location"
					// is not matched and the method returns null.
					if("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
			} finally {
				method.releaseConnection();
			}
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
		return null;
	}
	
	/**
	 * Posts a string body encoded as UTF-8 with the given content type. Both 201 Created and 202
	 * Accepted count as success. On failure, the response body is added to the status line in the
	 * exception message. The result is the Location header value, or null.
	 */
	public String doPost(URI url, Map<String, String> requestHeaders, String contentType, String content) throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			PostMethod method = new PostMethod(url.toString());			
			method.setDoAuthentication(true);
			
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);
			method.setRequestHeader("Content-Type", contentType);
			
			if(null != requestHeaders) {
				for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}
			
			// The contentType passed here also becomes the entity's Content-Type; charset
			// conversion of content uses UTF-8.
			StringRequestEntity stringEntity = new StringRequestEntity(content, contentType, "UTF-8");
			method.setRequestEntity(stringEntity);
			
			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				if(HttpStatus.SC_CREATED != statusCode && HttpStatus.SC_ACCEPTED!=statusCode) {
					while(statusCode == 409 && retry < MAX_RETRY) {						
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if(HttpStatus.SC_CREATED != statusCode && HttpStatus.SC_ACCEPTED!=statusCode) {							
						String errMsg=method.getStatusLine().toString();
						String body = method.getResponseBodyAsString();
						if(null != body){
							errMsg = errMsg + ":\n"+body;						
						}
						throw new HttpException(errMsg);
					}
				}
				for(Header header : method.getResponseHeaders()) {
					if("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
				
			} finally {
				method.releaseConnection();
			}
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
		return null;
	}
	
	/**
	 * Uploads the bytes as one multipart file part named "file" and expects 201. Unlike doPost, a
	 * successful response without a Location header is also treated as a failure.
	 */
	public String uploadContent(URI url, Map<String, String> requestHeaders, byte[] content) throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			PostMethod method = new PostMethod(url.toString());			
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			if(null != requestHeaders) {
				for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}

			// ByteArrayPartSource supplies the filename "file" for the part, so the server sees
			// the same text as both the field name and the filename.
			Part[] parts = {
					new FilePart("file", new ByteArrayPartSource("file", content))
			};

			MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(entity);

			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				if(HttpStatus.SC_CREATED != statusCode) {
					while(statusCode == 409 && retry < MAX_RETRY) {						
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}	

					if(HttpStatus.SC_CREATED != statusCode) {							
						throw new HttpException(method.getStatusLine().toString());
					}
				}			
				for(Header header : method.getResponseHeaders()) {
					if("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
			} finally {
				method.releaseConnection();
			}
			// Reached only when the status was 201 but no Location header was found, because a
			// found header returns from inside the loop.
			throw new HttpException("Failed to create file " + url.toString());
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
	}
	
	/**
	 * Same flow as uploadContent, but streams the file from disk as a multipart part. The part
	 * uses the file's own name, and the call fails if no Location header comes back.
	 */
	public String uploadFile(URI url, Map<String, String> requestHeaders, File file) throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			PostMethod method = new PostMethod(url.toString());			
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			if(null != requestHeaders) {
				for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}		
			
            FilePart filePart = new FilePart("file", file.getName() , file);
			Part[] parts = {filePart};

			MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(entity);

			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;

				if(HttpStatus.SC_CREATED != statusCode) {
					while(statusCode == 409 && retry < MAX_RETRY) {						
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}					

					if(HttpStatus.SC_CREATED != statusCode) {							
						throw new HttpException(method.getStatusLine().toString());
					}
				}			

				for(Header header : method.getResponseHeaders()) {
					if("Location".equals(header.getName())) {
						return header.getValue();
					}
				}
			} finally {
				method.releaseConnection();
			}
			throw new HttpException("Failed to create file " + url.toString());
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
	}
	
	
	/**
	 * Creates the POST method here and passes it to the shared private uploadFile, so POST and PUT
	 * uploads differ only in the HTTP verb.
	 */
	public String doPostFile(URI url, Map<String, String> requestHeaders, File file, Map<String,String> requestParams) throws HttpException {
		PostMethod method = new PostMethod(url.toString());
		return uploadFile(url, method, requestHeaders, file, requestParams);
    }
	
	public String doPutFile(URI url, Map<String, String> requestHeaders, File file, Map<String,String> requestParams) throws HttpException {
		PutMethod method = new PutMethod(url.toString());
		return uploadFile(url, method, requestHeaders, file, requestParams);
    }
	
	/**
	 * Sends the file as the raw request body, not multipart, with content type application/x-tar,
	 * and adds the parameters as the query string. Both 200 and 201 count as success. The result
	 * is the response body as text, not the Location header; Location values are only printed to
	 * standard output.
	 */
	private String uploadFile(URI url, EntityEnclosingMethod method, Map<String, String> requestHeaders, File file, Map<String,String> requestParams) throws HttpException {
			
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			if(null != requestHeaders) {
				for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
					method.setRequestHeader(e.getKey(), e.getValue());
				}
			}			
			
			if(null != requestParams && requestParams.size()>0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for(Map.Entry<String, String> entry : requestParams.entrySet()) {
					params.add(new NameValuePair(entry.getKey(), entry.getValue()));
				}
			
				method.setQueryString(params.toArray(new NameValuePair[params.size()]));
			}
			FileRequestEntity fileEntity = new FileRequestEntity(file,"application/x-tar");
			method.setRequestEntity(fileEntity);
						
			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				
				int retry = 0;
				if(HttpStatus.SC_CREATED != statusCode && HttpStatus.SC_OK!=statusCode) {
					while(statusCode == 409 && retry < MAX_RETRY) {						
						Thread.sleep(WAIT_INTERVAL);
						retry++;
						statusCode = httpClient.executeMethod(hostConfig, method);
					}	
					if(HttpStatus.SC_CREATED != statusCode  && HttpStatus.SC_OK!=statusCode) {							
						throw new HttpException(method.getStatusLine().toString());
					}
				}			 
				
				/* Write the received Location header to the console */
				for(Header header : method.getResponseHeaders()) {
					if("Location".equals(header.getName())) {
						System.out.println("Locationb : " + header.getValue());
					}
				}

				//returning the response body instead of the header
				InputStream in = method.getResponseBodyAsStream();
				try {			
					// IOUtils.toString without a charset decodes the body with the platform
					// default charset.
					return IOUtils.toString(in);
				} finally {
					in.close();	
				}		
				
			} finally {
				method.releaseConnection();
			}			
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
	}
     
	/**
	 * Convenience form that sends no extra headers and always asks for recursive deletion.
	 */
	public String doDelete(URI url) throws HttpException {
		return doDelete(url, new HashMap<String, String>(), true);
	}
	
	/**
	 * Issues a DELETE and accepts 204 No Content or 202 Accepted. It always returns null on
	 * success. requestHeaders is iterated without a null check, so callers must pass a map, which
	 * can be empty.
	 */
	public String doDelete(URI url, Map<String, String> requestHeaders, boolean force) throws HttpException {
		
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			DeleteMethod method = new DeleteMethod(url.toString());			
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
				method.setRequestHeader(e.getKey(), e.getValue());
			}
			if (force) { 
				//Ask the server to delete a non-empty folder together with its children
				NameValuePair param = new NameValuePair("recursive", "true");
				method.setQueryString(new NameValuePair[] {param});
			}
			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				if(HttpStatus.SC_NO_CONTENT != statusCode && HttpStatus.SC_ACCEPTED != statusCode) {
					// The post-increment lets retry values 0 through 4 pass, giving five more
					// attempts. Each waits 30 seconds, three times the normal interval, so up to
					// 150 seconds in total.
					while(statusCode == 409 && retry++ < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL * 3);
						
						statusCode = httpClient.executeMethod(hostConfig, method);
					}					

				if(HttpStatus.SC_NO_CONTENT != statusCode && HttpStatus.SC_ACCEPTED != statusCode) {							
					// The response body is appended to the status line so the server's explanation
					// of the failure reaches the caller.
					String msg = method.getStatusLine().toString()+"\n"+method.getResponseBodyAsString();
						throw new HttpException(msg);
					}
				}			
			} finally {
				method.releaseConnection();
			}
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
		return null;
	}
	
	/**
	 * Sends the parameters as a multipart form in a PUT. Any 2xx status is success, and the method
	 * returns null. 409 is retried five times with 30-second waits. requestHeaders must not be
	 * null, because it is iterated directly.
	 */
	public String doPut(URI url, Map<String, String> requestHeaders, Map<String, String> requestParams) throws HttpException {
		try {
			HostConfiguration hostConfig = createHostConfiguration(httpClient, url.toString());
			PutMethod method = new PutMethod(url.toString());			
			method.setDoAuthentication(true);
			method.setRequestHeader("X-ID-TENANT-NAME", tenantName);

			for(Map.Entry<String,String> e : requestHeaders.entrySet()) {
				method.setRequestHeader(e.getKey(), e.getValue());
			}
			
			List<Part> partsList = new ArrayList<Part>();			
			
			if(requestParams != null && requestParams.size()>0) {			
				for(Map.Entry<String, String> entry : requestParams.entrySet()) {
					partsList.add(new StringPart(entry.getKey(), entry.getValue()));
				}	
			}
			
			if(partsList.size()>0){
				Part[] parts = partsList.toArray(new Part[partsList.size()]);
				MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
				method.setRequestEntity(entity);
			}

			try{
				int statusCode = httpClient.executeMethod(hostConfig, method);
				int retry = 0;
				if(statusCode < HttpStatus.SC_OK || statusCode >= 300) {
					while(statusCode == 409 && retry++ < MAX_RETRY) {
						Thread.sleep(WAIT_INTERVAL * 3);
						
						statusCode = httpClient.executeMethod(hostConfig, method);
					}

					if(statusCode < HttpStatus.SC_OK || statusCode >= 300) {
						throw new HttpException(method.getStatusLine().toString());
					}
				}			
			} finally {
				method.releaseConnection();
			}
		} catch(HttpException e) {
			throw e;
		} catch(Exception e) {
			throw new HttpException(e);
		}
		return null;
	}
	
    public byte[] getContent(String businessObjectUrl, String serviceUrlExtension, String contentType, Map<String,String> reqParams)
    {
        // A null extension is treated as empty, so the business-object URL is used as given.
        String url=businessObjectUrl+((null!=serviceUrlExtension)?serviceUrlExtension:"");
        try	{
            URI uri=new URI(url);
            // Uses the non-retrying doGet overload with no extra headers. Checked failures are
            // rethrown as RuntimeException carrying only the original message, so the cause is not
            // attached.
            byte[] content = doGet(uri,new HashMap<String,String>(),contentType,reqParams);
            return content;
        }catch(URISyntaxException use)	{	    
            throw new RuntimeException(use.getMessage());
        }catch(HttpException he){
            throw new RuntimeException(he.getMessage());
        }
    }

	/**
	 * Percent-encodes each segment of the path separately and joins them with '/', with no leading
	 * or trailing slash. For example, segments "a b" and "c" become "a%20b/c", and an empty path
	 * yields an empty string.
	 */
	public static String encode(Path path) {
		StringBuilder buf = new StringBuilder();
		int n = path.segmentCount();
		for (int i = 0; i < n; i++) {
			if (buf.length() > 0) {
				buf.append('/');
			}
			buf.append(encode(path.segment(i)));
		}
		return buf.toString();
	} 

	/**
	 * Characters whose bit is set are copied through unchanged: ASCII letters, digits and "-_.*".
	 * Any char value outside these bits, including everything above 255, reads as false and is
	 * encoded.
	 */
	private static final BitSet doNotEncode = new BitSet(256);
	private static final String HEXES = "0123456789ABCDEF"; 

	static {
		for (int i = 'a'; i <= 'z'; i++) { doNotEncode.set(i); }
		for (int i = 'A'; i <= 'Z'; i++) { doNotEncode.set(i); }
		for (int i = '0'; i <= '9'; i++) { doNotEncode.set(i); }
		doNotEncode.set('-'); 
		doNotEncode.set('_'); 
		doNotEncode.set('.');
		doNotEncode.set('*'); 
	}

	/**
	 * Builds the result one char at a time. A char outside the allowed set is replaced by its
	 * whole code point encoded as UTF-8, with each byte written as %XX in uppercase hex. A space
	 * becomes "%20", and 'é' (U+00E9) becomes the bytes C3 A9, giving "%C3%A9". A '/' is also
	 * encoded, to "%2F", which is why encode(Path) adds the separators itself.
	 */
	public static String encode(String string) {
		StringBuilder buf = new StringBuilder();
		int n = string.length();
		for (int i = 0; i < n; i++) {
			char ch = string.charAt(i);
			if (!doNotEncode.get(ch)) {
				// For a surrogate pair charCount is 2, so both chars are encoded together as one
				// four-byte UTF-8 sequence instead of as two invalid halves.
				int len = Character.charCount(string.codePointAt(i));
				for (byte b : string.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
					buf.append('%');
					// Masking with 0xF0 before shifting works on the int value of the byte, so
					// negative bytes such as 0xC3 still give hex digits 0 to 15.
					buf.append(HEXES.charAt((b & 0xF0) >> 4));
					buf.append(HEXES.charAt((b & 0x0F)));
				}
				// Together with the loop's own increment, this moves past the low surrogate of a
				// pair just encoded. For a single char the adjustment is zero.
				i += len - 1;
			}
			else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}	

}
