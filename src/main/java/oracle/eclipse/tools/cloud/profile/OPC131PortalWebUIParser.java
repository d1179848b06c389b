/*
 * Turns a portal page's service list table into service descriptors. The response is cut from the
 * list-table marker to the first closing table tag. That slice is scanned twice with regexes built
 * from the profile's base URL, identity domain and data center. Java service console links become
 * JavaServiceDesc entries named from their serviceName parameter. APEX database links become DB
 * ServiceDesc entries named from the host prefix before the first hyphen. The monitor gets 100
 * work units between the two scans.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.core.runtime.IProgressMonitor;

public class OPC131PortalWebUIParser {
	
	public static List<ServiceDesc> parse( CloudConnection connection,
			String responseBody, IProgressMonitor mon ) {
		final ICloudProfile profile = connection.profile();
		List< ServiceDesc > ret = new ArrayList<>();
		int beginIndex = responseBody
				.indexOf( OPCPortalServiceClient.OPC131_PORTAL_LIST_TABLE );
		String serviceDetail = responseBody.substring( beginIndex );
		int endIndex = serviceDetail.indexOf( "</table>" );
		serviceDetail = serviceDetail.substring( 0, endIndex );
		if( OracleCloudTools.isDebugCloudPortal() ) {
			System.out.println( serviceDetail );
		}

		String baseUrl = profile.getBaseUrl().content();
		String identityDoamin = profile.getIdentityDomain().content();
		String dataCenter = (String) profile.getDataCenter().content();
		// Dots are escaped so the base URL matches literally inside the regex, e.g.
		// "cloud.oracle.com" becomes "cloud\.oracle\.com"; the later comparison against the
		// default is therefore written in escaped form.
		baseUrl = baseUrl.replace( ".", "\\." );
		String serviceLinkPattern = String
				.format( "https://console\\.%s\\." + baseUrl
						+ "/em/faces/javaservice\\?serviceName=[\\w]*&identityGroup=%s",
						dataCenter, identityDoamin );
		Pattern emConsoleLink = Pattern.compile( serviceLinkPattern );
		Pattern serviceNamePattern = Pattern.compile( "serviceName=[\\w]*&" );

		Matcher linkMatch = emConsoleLink.matcher( serviceDetail );
		while( linkMatch.find() ) {
			String linkText = linkMatch.group();
			Matcher jcsNameMatcher = serviceNamePattern.matcher( linkText );
			if( jcsNameMatcher.find() ) {
				String s = jcsNameMatcher.group();
				// Drops the "serviceName=" prefix and the trailing "&" the pattern requires, so
				// "serviceName=abc&" gives "abc".
				String name = s.substring( "serviceName=".length(),
						s.length() - 1 );
				if( OracleCloudTools.isDebugCloudPortal() ) {
					System.err.println( name );
				}
				ret.add( new JavaServiceDesc( connection, name, linkText ) );
			}
		}

		mon.worked( 100 );

		// Database links under the default base URL live on a separate domain; any other base URL
		// is reused as is.
		String dbBaseUrl = "oraclecloudapps\\.com";
		if( !baseUrl.equals( "cloud\\.oracle\\.com" ) ) {
			dbBaseUrl = baseUrl;
		}
		String apexLinkPattern = String.format( "https://[\\w]*-%s\\.db\\.%s\\."
				+ dbBaseUrl + "/apex/", identityDoamin, dataCenter );
		Pattern apexPattern = Pattern.compile( apexLinkPattern );
		Matcher dbNameMatcher = apexPattern.matcher( serviceDetail );
		while( dbNameMatcher.find() ) {
			String linkText = dbNameMatcher.group();
			String name = linkText.substring( "https://".length(),
					linkText.indexOf( '-' ) );
			if( OracleCloudTools.isDebugCloudPortal() ) {
				System.err.println( name );
			}
			ret.add( new ServiceDesc( connection, name, ServiceDesc.TYPE.DB,
					linkText ) );
		}
		
		return ret;
	}
}
