/*
 * Reads services from the newer portal page layout, returning an empty list when no service anchor
 * marker is present. The page is cut from the first marker to the footer span, and the
 * scheme-and-host prefix of the profile's portal URL is extracted. Each anchor whose id starts
 * with "pt1:sections:" carries a "Name (Type)" label and an href. From those it builds a direct
 * detail-page link and creates a Java, Developer or Database descriptor; other types are skipped.
 * The monitor gets 100 units after trimming and 100 more at the end.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.dev.DevServiceDesc;

import org.eclipse.core.runtime.IProgressMonitor;

public class OPC132PortalWebUIParser {
	
	public static List<ServiceDesc> parse( CloudConnection connection,
			String responseBody, IProgressMonitor mon ) {
		final ICloudProfile profile = connection.profile();
		List< ServiceDesc > ret = new ArrayList<>();
		int beginIndex = responseBody
				.indexOf( OPCPortalServiceClient.OPC132_SERVICE_LINK );
		if( beginIndex < 0 ) {
			return Collections.emptyList();
		}
		
		String serviceDetail = responseBody.substring( beginIndex );
		int endIndex = serviceDetail.indexOf( "<span id=\"pt1:footer:footer\"" );
		if( endIndex == -1 ) {
			endIndex = serviceDetail.length() - 1;
		}
		
		serviceDetail = serviceDetail.substring( 0, endIndex );

		String portalUrl = profile.getCloudPortalUrl().content();
		String portalBaseUrl = null;
		Pattern urlPattern = Pattern.compile( "http.?://.*?/" );
		Matcher urlMatcher = urlPattern.matcher( portalUrl );
		if (urlMatcher.find()) {
			portalBaseUrl = urlMatcher.group();
		}
		
		mon.worked( 100 );

		String serviceRowPatternString = String.format( "<a id=\"pt1:sections:.*?>(.*?)</a>");
		Pattern serviceRowPattern = Pattern.compile(serviceRowPatternString);
		String serviceLinkString = "href=\".*?\">";
		Pattern serviceLinkPattern = Pattern.compile(serviceLinkString);

		Matcher linkMatch = serviceRowPattern.matcher( serviceDetail );
		while( linkMatch.find() ) {
			String hrefTag = linkMatch.group();
			// The label is the text between the first `">` in the anchor and its closing tag.
			int n1 = hrefTag.indexOf("\">");
			int n2 = hrefTag.indexOf("</a>");
			String serviceNameAndTYype = hrefTag.substring(n1+2, n2);
			if( OracleCloudTools.isDebugCloudPortal() ) {
				System.out.println( serviceNameAndTYype );
			}
			// Splitting on parentheses turns "app1 (Java)" into ["app1 ", "Java"]; a label without
			// a parenthesised type gives fewer than two parts and is skipped.
			String[] values = serviceNameAndTYype.split("[\\(\\)]");
			if (values.length < 2) {
				continue;
			}
			String name = values[0].trim();
			String type = values[1].trim();

			StringBuilder serverLinkUrl = new StringBuilder();
			if (portalBaseUrl != null) {
				
				// select service Id from href url
				Matcher serviceLinkMatcher = serviceLinkPattern.matcher(hrefTag);
				if (serviceLinkMatcher.find()) {
					String s = serviceLinkMatcher.group();
					// Removes the leading `href="` and the trailing `">` that the link pattern
					// includes.
					String hrefText = s.substring( "href=\"".length(), s.length() -2 );
				
					// build a direct link to the service detail page
					String detailPagePath = hrefText.substring(1, hrefText.indexOf('?')+1);
					serverLinkUrl.append(portalBaseUrl);
					serverLinkUrl.append(detailPagePath);
					// Query separators appear HTML-escaped in the page, so the split is on
					// "&amp;".
					String[] segments = hrefText.split("&amp;");
					for ( String seg : segments) {
						// Only the first serviceId segment is appended; with none, the link ends
						// at the '?'.
						if (seg.startsWith("serviceId=")) {
							serverLinkUrl.append(seg);
							break;
						}
					}
				}
			} else {
				serverLinkUrl.append(portalUrl);
			}
			
			String serverLinkUrlStr = serverLinkUrl.toString();
			// Type labels are matched exactly and case-sensitively.
			if( type.equals( "Java" ) ) {
				ret.add( new JavaServiceDesc( connection, name, serverLinkUrlStr ) );
			} else if (type.equals( "Developer")) {
				ret.add( new DevServiceDesc(connection, name, serverLinkUrlStr, profile));
			} else if (type.equals( "Database")) {
				ret.add( new ServiceDesc(connection, name, ServiceDesc.TYPE.DB, serverLinkUrlStr));
			}
		}

		mon.worked( 100 );
		return ret;
	}
}
