/*
 * Holds the settings for pushing messages to an HTTP endpoint: a target URL fixed at construction,
 * plus a method, user, password, verification token and a list of extra headers that can grow. The
 * constructors set the URL, and setters can change the other fields later.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.messaging.MethodType;

public class MessagingPushUrl
{
	private String url;
	private MethodType method;
	private String user;
	private String password;
	private String vToken;
	/**
	 * Created empty in the constructor, so addHeader never sees null. getHeaders returns a fresh
	 * array, so changes to that array do not reach this list.
	 */
	private List<HttpHeader> headers;
	
	public MessagingPushUrl( String url) {
		// The one-argument form leaves the method, user, password and token all null.
		this(url, null, null, null, null);
	}
	
	public MessagingPushUrl(String url, MethodType method, String user, String password, String vToken) {
		this.url = url;
		setMethod(method);
		setUser(user);
		setPassword(password);
		setVerificationToken(vToken);
		headers = new ArrayList<HttpHeader>();
	}
	
	public String getUrl() { return url;}
	
	public MethodType getMethod() { return method; }
	public void setMethod(MethodType method) { this.method = method; }
	
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	
	public void addHeader(String name, String value) {
		HttpHeader header = new HttpHeader(name, value);
		headers.add(header);
	}
	
	public HttpHeader[] getHeaders() { return headers.toArray(new HttpHeader[0]); }
	
	public String getVerificationToken() { return vToken; }
	public void setVerificationToken(String vToken) { this.vToken = vToken; }
	
	public static class HttpHeader {
		public String name;
		public String value;
		
		public HttpHeader(String name, String value) {
			this.name = name; this.value = value; 
		}
	}
}
