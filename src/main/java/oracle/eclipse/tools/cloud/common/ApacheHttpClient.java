/*
 * Wraps one Commons HttpClient for the cloud REST services. Each public doGet, doPost, doPut,
 * doDelete and upload method builds a method object, attaches a string, form, multipart, byte or
 * file body where asked, and hands it to execute. Execute picks the proxy for the URL and stores
 * it on the shared HttpClient, adds the tenant and caller headers, runs the request and copies
 * status, body, headers and final host into a ResponseData. Credentials from the constructor and
 * the redirect flag apply to every later request on the same instance.
 */
package oracle.eclipse.tools.cloud.common;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.java.internal.HttpException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.sapphire.modeling.Path;

/**
 * HTTP client for the cloud's REST services: Basic credentials sent preemptively, the identity
 * domain in the X-ID-TENANT-NAME header, and the proxy that ProxySelector picks for each URL.
 * Requests do not throw; what went wrong is in the returned ResponseData.
 */
public class ApacheHttpClient {

	/**
	 * Charset for path encoding, string and multipart bodies, and the fallback when decoding
	 * responses.
	 */
	private static final String UTF_8 = "UTF-8";

	/**
	 * Outcome of one request. A status of 400 or above also sets an HttpException that carries the
	 * status line.
	 */
	public static final class ResponseData {
		/**
		 * Stays 0 when the request fails before any response arrives.
		 */
		public int statusCode;
		public String bodyText;
		public Exception exception;
		/**
		 * A header repeated in the response keeps only its last value, because each one is put
		 * under the same key.
		 */
		public Map<String, String> headers = new HashMap<String, String>();
		/**
		 * Scheme, host and port of the URI the method ended at, with the port left out when the
		 * URI has none.
		 */
		public String redirectedHost;
	}

	private final HttpClient httpClient = new HttpClient();
	private final String identityDomain;
	/**
	 * Off until setRedirect is called; only doGet reads it, so POST, PUT and DELETE never follow
	 * redirects.
	 */
	private boolean redirect;

	public ApacheHttpClient( final String user, final String password ) {
		this( user, password, null );
	}

	public ApacheHttpClient( final String user, final String password, final String identityDomain ) {
		this.identityDomain = identityDomain;
		// With a null user no credentials are set and requests go without authentication;
		// preemptive mode sends credentials on the first request instead of waiting for a 401
		// challenge, and AuthScope.ANY offers them to every host and realm.
		if( user != null ) {
			this.httpClient.getParams().setAuthenticationPreemptive( true );
			this.httpClient.getState().setCredentials( AuthScope.ANY, new UsernamePasswordCredentials( user, password ) );
		}
	}

	/**
	 * Makes later GET requests follow redirects; the host they end at is then in redirectedHost.
	 */
	public void setRedirect() {
		this.redirect = true;
	}

	public static String encode( final String path ) {
		try {
			// Percent-encodes characters not allowed in a URI path using their UTF-8 bytes while
			// keeping slashes, so "a/b c" becomes "a/b%20c".
			return URIUtil.encodePath( path, UTF_8 );
		}
		catch( final URIException e ) {
			throw new IllegalArgumentException( e );
		}
	}

	public static String encode( final Path path ) {
		// The portable form uses forward slashes, which encodePath keeps as separators.
		return encode( path.toPortableString() );
	}

	public ResponseData doGet( final String url ) {
		return doGet( url, null, null );
	}

	public ResponseData doGet( final String url, final Map<String, String> headers, final Map<String, String> parameters ) {
		final GetMethod method = new GetMethod( url );
		method.setFollowRedirects( this.redirect );
		// An empty map is treated like null; non-empty parameters replace any query string already
		// in the URL.
		if( parameters != null && ! parameters.isEmpty() ) {
			method.setQueryString( pairs( parameters ) );
		}
		return execute( method, headers );
	}

	public ResponseData doPost( final String url, final Map<String, String> headers ) {
		return execute( new PostMethod( url ), headers );
	}

	public ResponseData doPost( final String url, final String body, final String contentType ) {
		return doPost( url, null, body, contentType );
	}

	public ResponseData doPost( final String url, final Map<String, String> headers, final String body, final String contentType ) {
		final PostMethod method = new PostMethod( url );
		return execute( withBody( method, body, contentType ), headers );
	}

	/**
	 * Posts the parameters as a form.
	 */
	public ResponseData doPost( final String url, final Map<String, String> headers, final Map<String, String> parameters ) {
		return doPostForm( url, headers, parameters );
	}

	public ResponseData doPostForm( final String url, final Map<String, String> headers, final Map<String, String> parameters ) {
		final PostMethod method = new PostMethod( url );
		// A null map sends the POST with no form body.
		if( parameters != null ) {
			method.setRequestBody( pairs( parameters ) );
		}
		return execute( method, headers );
	}

	/**
	 * Posts the parameters and files as multipart/form-data.
	 */
	public ResponseData doPost( final String url, final Map<String, String> headers, final Map<String, String> parameters, final Map<String, File> files ) {
		final PostMethod method = new PostMethod( url );
		return execute( multipart( method, parameters, files ), headers );
	}

	public ResponseData doPut( final String url ) {
		return execute( new PutMethod( url ), null );
	}

	public ResponseData doPut( final String url, final Map<String, String> headers, final String body, final String contentType ) {
		return execute( withBody( new PutMethod( url ), body, contentType ), headers );
	}

	public ResponseData doPut( final String url, final Map<String, String> headers, final Map<String, String> parameters, final Map<String, File> files ) {
		return execute( multipart( new PutMethod( url ), parameters, files ), headers );
	}

	public ResponseData doDelete( final String url ) {
		return doDelete( url, null );
	}

	public ResponseData doDelete( final String url, final Map<String, String> headers ) {
		return execute( new DeleteMethod( url ), headers );
	}

	/**
	 * PUTs the bytes as the content at the URL.
	 */
	public ResponseData uploadContent( final String url, final byte[] content, final Map<String, String> headers ) {
		final PutMethod method = new PutMethod( url );
		// ByteArrayRequestEntity is built without a content type, so only a Content-Type in
		// headers describes the bytes.
		method.setRequestEntity( new ByteArrayRequestEntity( content ) );
		return execute( method, headers );
	}

	/**
	 * PUTs the file as the content at the URL.
	 */
	public ResponseData uploadFile( final String url, final File file, final Map<String, String> headers ) {
		final PutMethod method = new PutMethod( url );
		// The key is looked up with this exact case; when absent the file is sent as
		// application/octet-stream, and execute still sets every entry of headers on the request.
		final String type = headers == null ? null : headers.get( "Content-Type" );
		method.setRequestEntity( new FileRequestEntity( file, type == null ? "application/octet-stream" : type ) );
		return execute( method, headers );
	}

	private static NameValuePair[] pairs( final Map<String, String> parameters ) {
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for( Map.Entry<String, String> e : parameters.entrySet() ) {
			pairs.add( new NameValuePair( e.getKey(), e.getValue() ) );
		}
		return pairs.toArray( new NameValuePair[ pairs.size() ] );
	}

	private static EntityEnclosingMethod withBody( final EntityEnclosingMethod method, final String body, final String contentType ) {
		try {
			// A null body is sent as an empty string; UTF-8 is always supported by Java, so the
			// catch only guards the checked exception.
			method.setRequestEntity( new StringRequestEntity( body == null ? "" : body, contentType, UTF_8 ) );
		}
		catch( final java.io.UnsupportedEncodingException e ) {
			throw new IllegalStateException( e );
		}
		return method;
	}

	private static EntityEnclosingMethod multipart( final EntityEnclosingMethod method, final Map<String, String> parameters, final Map<String, File> files ) {
		final List<Part> parts = new ArrayList<Part>();
		if( parameters != null ) {
			for( Map.Entry<String, String> e : parameters.entrySet() ) {
				parts.add( new StringPart( e.getKey(), e.getValue(), UTF_8 ) );
			}
		}
		try {
			if( files != null ) {
				for( Map.Entry<String, File> e : files.entrySet() ) {
					// A missing file throws here, before execute and outside its catch, so the
					// IllegalArgumentException reaches the caller instead of landing in
					// ResponseData.
					parts.add( new FilePart( e.getKey(), e.getValue() ) );
				}
			}
		}
		catch( final java.io.FileNotFoundException e ) {
			throw new IllegalArgumentException( e );
		}
		method.setRequestEntity( new MultipartRequestEntity( parts.toArray( new Part[ parts.size() ] ), method.getParams() ) );
		return method;
	}

	private ResponseData execute( final HttpMethod method, final Map<String, String> headers ) {
		final ResponseData rd = new ResponseData();
		try {
			// ProxySelector takes a java.net.URI, so the method's URI is converted first.
			final URI uri = new URI( method.getURI().toString() );
			final List<Proxy> proxies = ProxySelector.getDefault().select( uri );
			// Only an HTTP proxy is applied; DIRECT, SOCKS or an empty list clear the proxy host,
			// so a proxy set by an earlier request is not reused.
			if( ! proxies.isEmpty() && proxies.get( 0 ).type() == Proxy.Type.HTTP ) {
				final InetSocketAddress address = (InetSocketAddress) proxies.get( 0 ).address();
				this.httpClient.getHostConfiguration().setProxy( address.getHostName(), address.getPort() );
			}
			else {
				this.httpClient.getHostConfiguration().setProxyHost( null );
			}
			method.setDoAuthentication( true );
			if( this.identityDomain != null ) {
				// Set before the caller's headers, so a caller header of the same name replaces it
				// because setRequestHeader overwrites.
				method.setRequestHeader( "X-ID-TENANT-NAME", this.identityDomain );
			}
			if( headers != null ) {
				for( Map.Entry<String, String> e : headers.entrySet() ) {
					method.setRequestHeader( e.getKey(), e.getValue() );
				}
			}
			rd.statusCode = this.httpClient.executeMethod( method );
			// Set after execution, so it does not touch the request and only acts as the default
			// charset when the response names none.
			method.getParams().setContentCharset( UTF_8 );
			rd.bodyText = method.getResponseBodyAsString();
			for( Header h : method.getResponseHeaders() ) {
				rd.headers.put( h.getName(), h.getValue() );
			}
			final org.apache.commons.httpclient.URI end = method.getURI();
			rd.redirectedHost = end.getScheme() + "://" + end.getHost() + ( end.getPort() < 0 ? "" : ":" + end.getPort() );
			if( rd.statusCode >= 400 ) {
				// Body and headers are already filled in, so callers can still read the error
				// response.
				rd.exception = new HttpException( method.getStatusLine().toString() );
			}
		}
		catch( final Exception e ) {
			// Any failure, such as an I/O error or a URL that java.net.URI rejects, is returned
			// rather than thrown, and fields set before it keep their values.
			rd.exception = e;
		}
		finally {
			// Runs on success and failure alike; the body was already read into bodyText, so
			// releasing the connection loses nothing.
			method.releaseConnection();
		}
		return rd;
	}

}
