/*
 * Base for clients of cloud service REST endpoints. Credentials are copied once from the profile
 * and handed to a single ApacheHttpClient. Each request method sends through that client, and when
 * the response body refers to the login submit path, it posts a login form and returns the login
 * response instead of resending the request. Subclasses supply validate.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.common.ApacheHttpClient.ResponseData;
import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

public abstract class CloudServiceClient {
	private static final String LOGIN_FORM = "action=\"/oam/server/auth_cred_submit\"";
	private static final String LOCAL = "local";
	private static final String ORACLE_CLOUD = "oracle_cloud";
	private static final String NEW_SIMV2_FLOW = "NewSimv2Flow";
	
	public static final String ERROR_UNSUPPORTED_VERSION = "Oracle.Cloud.UnsupportedVersion";

	public static final String OAM_LOGON_URL = "/oam/server/auth_cred_submit";

	protected ApacheHttpClient client = null;

	protected CloudConnection connection;

	protected String user;
	protected String passwd;
	protected String identityDoamin;

	/**
	 * User, password and identity domain are copied as strings at construction, so later profile
	 * edits do not reach this client.
	 */
	public CloudServiceClient(ICloudProfile profile) {
		this.user = profile.getUser().content();
		this.passwd = profile.getPassword().content();
		this.identityDoamin = profile.getIdentityDomain().content();

		client = new ApacheHttpClient(this.user, this.passwd, this.identityDoamin);
	}

	public CloudServiceClient(CloudConnection connection) {
		// The connection is stored only after the profile constructor runs, so it stays null for
		// clients built from a profile alone.
		this(connection.profile());

		this.connection = connection;
	}

	public abstract Status validate(IProgressMonitor mon);

	// service related methods
	protected ResponseData login(ResponseData rd, String url, IProgressMonitor mon) {
		mon.setTaskName("Login to Oracle Cloud");

		String responseBody = rd.bodyText;
		Map<String, String> params = new HashMap<String, String>();

		params.put("username", this.user);
		params.put("password", this.passwd);
		params.put("tenantName", this.identityDoamin);
		params.put("userid", this.user);
		
		// The form fields depend on the login page. A page mentioning the flow marker gets the
		// sign-in method and option fields. Otherwise the oam_mt fields are added unless the
		// oam_mt system property is set to something other than "true", which is its default.
		if (responseBody != null && responseBody.contains(NEW_SIMV2_FLOW)) {
			params.put("signinmethod", ORACLE_CLOUD);
			params.put("optionButtonAction", NEW_SIMV2_FLOW);
			params.put("buttonAction", LOCAL);
		} else if ("true".equals(System.getProperty("oam_mt", "true"))){
			params.put("buttonAction", LOCAL);
			params.put("oam_mt", "true");
		}

		client.setRedirect();
		
		// The form is posted to the host the login page came from plus the submit path.
		// String.valueOf turns a null host into the text "null".
		String loginUrl = new StringBuilder(String.valueOf(rd.redirectedHost)).append(OAM_LOGON_URL).toString();
		rd = client.doPostForm(loginUrl, null, params);

		responseBody = rd.bodyText;
		// If the response to the post still contains the login form, the credentials were
		// rejected. The status is forced to 401, and an AuthenticationException wraps any
		// exception already on the response.
		if ((responseBody != null) && (responseBody.indexOf(LOGIN_FORM) > 0)) {
			rd.statusCode = 401;
			rd.exception = new AuthenticationException("Invalid credential.", rd.exception);
			return rd;
		}

		if (OracleCloudTools.isDebugCloudPortal()) {
			System.out.println(new StringBuilder("[Login succeeded]\n").append(responseBody).toString());
		}
		
		return rd;
	}

	public ResponseData doGet(String url) {
		return doGet(url, null, null);
	}

	public ResponseData doGet(String url, Map<String, String> headers, Map<String, String> parameters) {
		long t1 = System.currentTimeMillis();
		ResponseData rd = client.doGet(url, headers, parameters);
		// After a login the original GET is not sent again, and the caller receives the login
		// response. A login failure is rethrown as a RuntimeException, and elapsed time is printed
		// only on the path without a login.
		if (requireLogin(rd)) {
			rd = login(rd, url, new NullProgressMonitor());

			if (rd.exception != null) {
				throw new RuntimeException(rd.exception);
			}

			return rd;
		}

		if (OracleCloudTools.isMobileCloudDebugMode()) {
			long t2 = System.currentTimeMillis();
			String info = String.format("doGet call: %s\ncompleted. Total elapsed time: %s ms", url, (t2-t1));
			System.out.println(info);
		}
		return rd;
	}

	public ResponseData doPost(String url, Map<String, String> headers, String body) {
		// The body is always sent as application/json, and login handling matches doGet without
		// the timing output.
		ResponseData rd = client.doPost(url, headers, body, "application/json");
		if (requireLogin(rd)) {
			rd = login(rd, url, new NullProgressMonitor());
			if (rd.exception != null) {
				throw new RuntimeException(rd.exception);
			}
		}

		return rd;
	}

	public ResponseData doPut(String url) {
		ResponseData rd = client.doPut(url);
		if (requireLogin(rd)) {
			rd = login(rd, url, new NullProgressMonitor());
			if (rd.exception != null) {
				throw new RuntimeException(rd.exception);
			}
		}

		return rd;
	}

	public ResponseData doDelete(String url) {
		ResponseData rd = client.doDelete(url);
		if (requireLogin(rd)) {
			rd = login(rd, url, new NullProgressMonitor());
			if (rd.exception != null) {
				throw new RuntimeException(rd.exception);
			}
		}

		return rd;
	}

	
	private boolean requireLogin(ResponseData rd) {
		// Login is needed whenever the body mentions the login submit path, whatever the status
		// code. A null body never triggers a login.
		if (rd.bodyText != null && rd.bodyText.contains(OAM_LOGON_URL)) {
			return true;
		}
		return false;
	}
}
