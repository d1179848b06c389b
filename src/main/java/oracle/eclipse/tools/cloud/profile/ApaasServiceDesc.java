/*
 * Describes an application-container service inside a cloud connection. It picks an icon by
 * activation state, finds the server bound to the connection's profile, and builds the web portal
 * and REST API URLs from the service's REST base URL and the profile's identity domain. All
 * application lookups go through one ApplicationsFetcher created with the service, and every new
 * instance starts out not activated.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.apaas.Application;
import oracle.eclipse.tools.cloud.apaas.ApplicationsFetcher;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.ImageData;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class ApaasServiceDesc extends CloudService {
	public static final ImageData IMG_APAAS_SERVICE = ImageData.readFromClassLoader(ApaasServiceDesc.class, "images/ApplicationContainerService.png").required();
	public static final ImageData IMG_APAAS_SERVICE_INACTIVE = ImageData.readFromClassLoader(ApaasServiceDesc.class, "images/ApplicationContainerServiceInactive.png").required();
	
	public static final String INSTANCE_ID = "INSTANCE_ID";
	
	/**
	 * Created once in the constructor and returned by getApplicationsFecther, so every caller
	 * shares this one fetcher and whatever it has loaded.
	 */
	private ApplicationsFetcher appFecther;
		
	public ApaasServiceDesc(CloudConnection connection, String name, Map<String, String> serviceInstanceUrls) {
		super(connection, name, serviceInstanceUrls);
		appFecther = new ApplicationsFetcher(this);
		setActivated(false);
	}
	
	public ImageData getImage() {
		return (isActivated() ? IMG_APAAS_SERVICE : IMG_APAAS_SERVICE_INACTIVE);
	}
	
	@Override
	public String getTypeLabel() {
		return "Applications";
	}

	
	public int getCategory() {
		return 30; 
	}
	
	/**
	 * Scans the registered servers and returns the first one whose cloud-profile attribute equals
	 * this connection's profile id, or null if none matches. A server without the attribute reads
	 * as an empty string, so it matches only an empty id.
	 */
	public IServer server(){
		String pName = connection().profile().getId().content();
		
		for (IServer server : ServerCore.getServers()){
			String profileId = server.getAttribute("ATTR_CLOUD_PROFILE_ID", "");
			
			if (profileId.equals(pName)){
				return server;
			}
		}
		
		return null;
	}
	
	public ApplicationsFetcher getApplicationsFecther() {
		return appFecther;
	}
	
	public String getDomain() {
		CloudConnection conn = connection();
		
		return conn.profile().getIdentityDomain().content();
	}
	
	/**
	 * hashCode and equals both delegate to the superclass, so equality is whatever CloudService
	 * defines.
	 */
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/**
	 * Gives the web URL only when an application is found for the project and its status is
	 * exactly RUNNING. A missing application or any other status gives null.
	 */
	public String getApplicationUrl(IProject project) {
		Application app = appFecther.findApplication(project);
		if ((app != null) && app.getStatus().equals("RUNNING"))
			return app.getWebURL();			
		return null;
	}
	
	public String getWebPortalUrl() {
		// The REST base URL is appended with no separator, so it is expected to end with a slash
		// for the relative portal path to join correctly.
		return new StringBuilder().append(getRestUrl()).append("apaas/faces/aPaaSRunner.jspx").toString();
	}

	public String getRestApiUrl() {
		// For example, identity domain d yields the REST base, then
		// paas/service/apaas/api/v1.1/apps/, then d, with no trailing slash after the domain.
		return new StringBuilder().append(getRestUrl()).append("paas/service/apaas/api/v1.1/apps/").append(getDomain()).toString();
	}

}
