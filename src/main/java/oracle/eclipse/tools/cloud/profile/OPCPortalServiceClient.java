/*
 * HTTP client for the cloud portal that logs in and either validates the connection or lists its
 * services. Both validate and getServices call login(), which picks the portal URL from the
 * inherited data center and connection and passes it to the inherited login(String). The response
 * is then checked in a fixed order: status 401, any other non-200 status, an empty body, and
 * finally the locked-account text. validate reports problems as Status values. getServices throws
 * on authentication or HTTP failure and hands usable pages to OPC132PortalWebUIParser.
 */
package oracle.eclipse.tools.cloud.profile;

import java.io.File;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.common.util.fileio.FileUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

public class OPCPortalServiceClient extends CloudServiceClient {

	/**
	 * Instance fields that fill CLOUD_SERVICE_URL's two %s slots with the data center and the
	 * default domain.
	 */
	String DEFAULT_BASE_URL = "cloud.oracle.com";
	String CLOUD_SERVICE_URL = "https://myservices.%s.%s/mycloud/f?p=my_services";

	/**
	 * Markers that identify the page layout; the service link marker is also where
	 * OPC132PortalWebUIParser starts its slice.
	 */
	public static final String OPC131_PORTAL_LIST_TABLE = "<table class=\"mysListReport\"";
	public static final String OPC132_SERVICE_LINK = "<a id=\"pt1:sections:";
	/**
	 * The portal can return this text with status 200, so the body is searched for it separately
	 * from the status check.
	 */
	public static final String MSG_ACCOUNT_LOCKED_OUT = "Your account is locked. ";
	
	public OPCPortalServiceClient(ICloudProfile profile) {
		super(profile);
	}

	public OPCPortalServiceClient(CloudConnection connection) {
		super(connection);
	}

	protected ApacheHttpClient.ResponseData login() {
		String url = String.format(CLOUD_SERVICE_URL, dataCenter, DEFAULT_BASE_URL);

		if( connection != null ) {
			ICloudProfile profile = connection.profile();
			String baseUrl = profile.getBaseUrl().content();
			String cloudPortalUrl = profile.getCloudPortalUrl().content();

			if( !baseUrl.equals( DEFAULT_BASE_URL )
					|| !url.equals( cloudPortalUrl ) ) {
				url = cloudPortalUrl;
			}
		}
		return login(url);
	}

	@Override
	public Status validate(IProgressMonitor mon) {
		ApacheHttpClient.ResponseData rd = login();

		// 401 is checked first so that a credential-specific message is returned; any other
		// non-200 status carries the exception detail.
		if (rd.statusCode == 401) {
			return Status
					.createErrorStatus(
							"Connection to Oracle Cloud service failed. Please check your connection information including user name, password and data center.",
							null);
		}

		if (rd.statusCode != 200) {
			return Status.createErrorStatus("Connection to Oracle Cloud service failed.\n" +
					rd.getExceptionMessage(), rd.exception);
		}

		mon.worked(100);

		String responseBody = rd.bodyText;
		// An empty body is treated as a failed connection even when the status is 200.
		if (responseBody == null || responseBody.length() == 0) {
			return Status.createErrorStatus("Connection to Oracle Cloud service failed.\n" +
					rd.getExceptionMessage(), rd.exception);
		}
		if (responseBody.indexOf(MSG_ACCOUNT_LOCKED_OUT) >= 0) {
			return Status.createErrorStatus(MSG_ACCOUNT_LOCKED_OUT 
					+ "You can unlock your account in Cloud Portal.\n" 
					+ rd.getExceptionMessage(), rd.exception);
		}

		// In debug mode the page is written to a temp file for inspection; errors from that write
		// are swallowed so validation continues.
		if( OracleCloudTools.isDebugMode() ) {
			try {
				File temp = File.createTempFile( "oepe-cloud-portal", ".txt" );
				FileUtil.writeTextFile( temp, responseBody );
			}
			catch( Exception e ) {
			}
		}
		
		// Only pages with the newer service anchor pass validation; otherwise a typed error status
		// lets callers tell an unsupported portal version apart from a connection failure.
		int beginIndex = responseBody.indexOf(OPC132_SERVICE_LINK);
		if (beginIndex < 0) {
			return Status.factoryForLeaf().message("Unsupported Oracle Cloud version.").
					type("Oracle.Cloud.UnsupportedVersion").
					severity(Status.Severity.ERROR).create();
		} else {
			return Status.createOkStatus();
		}
	}

	@Override
	public List<ServiceDesc> getServices(IProgressMonitor mon) {
		// The monitor gets 100 units before login and 100 after the body checks; the parser then
		// adds up to 200 more.
		mon.worked(100);
		ApacheHttpClient.ResponseData rd = login();

		if (rd.statusCode == 401) {
			throw new AuthenticationException("Invalid user name or password.", null);
		}

		if (rd.statusCode != 200) {
			throw new RuntimeException("Connection to Oracle Cloud service failed.\n" +
					rd.getExceptionMessage(), rd.exception);
		}
		
		String responseBody = rd.bodyText;
		// Unlike validate, an empty body here yields an empty list rather than an error.
		if (responseBody == null || responseBody.length() == 0) {
			return Collections.emptyList();
		}

		if( responseBody.indexOf( MSG_ACCOUNT_LOCKED_OUT ) >= 0 ) {
			throw new AuthenticationException( MSG_ACCOUNT_LOCKED_OUT,
					null );
		}
		
		mon.worked(100);

		int beginIndex = responseBody.indexOf(OPC131_PORTAL_LIST_TABLE);
		if (beginIndex > 0) {
			return Collections.emptyList(); // TODO: Support OPC131
		}	
		
		if( responseBody.indexOf( OPC132_SERVICE_LINK ) > 0 ) {
			return OPC132PortalWebUIParser.parse( connection, responseBody, mon );
		} else {
			return Collections.emptyList();
		}

	}

}
