/*
 * Describes one cloud service reached through a connection: its name, its type, its data center
 * and a map of named instance URLs. The URL getters read the map with a key chosen by type, and
 * fall back to the first URL the connection lists as a portal URL. The activation flag comes from
 * ActivationStateFilter. Equality compares the profile id and user, the name, the type, the URL
 * map and the activation flag. When a profile is disposed, equality falls back to object identity.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.cloud.ActivationStateFilter;
import oracle.eclipse.tools.cloud.CloudConnection;

import org.eclipse.sapphire.ImageData;

public class ServiceDesc implements ActivationStateFilter {
	public enum TYPE {
		JCS,
		DB,
		DCS,
		STORAGE,
		MESSAGING,
		UNKOWN,
		JAAS,
		MCS
	};
	
	/**
	 * Every instance returns this one image from getImage, whatever its type.
	 */
	private static final ImageData IMG_UNKNOWN_SERVICE = ImageData.readFromClassLoader(ServiceDesc.class, "images/DatabaseServiceInactive.png").required();
	
	private final CloudConnection connection;
	private final String name;
	private final TYPE type;
	/**
	 * Stored as passed, not copied; every URL getter reads it without a null check.
	 */
	protected Map<String, String> serviceInstanceUrls = null;
	protected boolean isActivated = true;
	private boolean isAdminUser=true;
	
	/**
	 * The constructor always overwrites this initial value with its argument.
	 */
	private String dataCenter = "us2";

	public ServiceDesc(
		final CloudConnection connection, final String name, 
		final TYPE type, final String dataCenter, 
		final Map<String, String> serviceInstanceUrls
	) {
		this.connection = connection;
		this.name = name;
		this.type = type;
		this.dataCenter=dataCenter;
		this.serviceInstanceUrls = serviceInstanceUrls;
	}
	
	public CloudConnection connection() {
		return connection;
	}
	
	
	public String getName() {
		return name;
	}
	
	public TYPE getType() {
		return type;
	}
	
	public boolean isAdminUser() {
		return isAdminUser;
	}
	
	public void setAdminUser(boolean val){
		this.isAdminUser = val;
	}
	
	public ImageData getImage() {
		return IMG_UNKNOWN_SERVICE;
	}
	
	public Map<String, String> getServiceInstanceUrls() {
		return serviceInstanceUrls;
	}
	
	/**
	 * Key by type: JCS reads ADMIN_CONSOLE, DB and DCS read APP, every other type reads
	 * MYSERVICES_HOME. For example, a DB service whose map has no APP entry gets the first portal
	 * URL of the connection.
	 */
	public String getUrl() {
		String url = null;
		if (type == TYPE.JCS) {
			url = serviceInstanceUrls.get("ADMIN_CONSOLE");
		} else if (type == TYPE.DB || type == TYPE.DCS) {
			url = serviceInstanceUrls.get("APP");
		} else {
			url  = serviceInstanceUrls.get("MYSERVICES_HOME"); 
		}
		if (url == null) {
			url =  connection.getCloudPortalUrls().iterator().next();
		}
		
		return url;
	}
	
	/**
	 * Reads MYSERVICES_USERMANAGEMENT, with the same portal URL fallback as getUrl.
	 */
	public String getIdmUrl() {
		String url  = serviceInstanceUrls.get("MYSERVICES_USERMANAGEMENT"); 
		
		if (url == null) {
			url =  connection.getCloudPortalUrls().iterator().next();
		}
		
		return url;
	}
	
	
	/**
	 * Unlike the other URL getters, this one has no fallback and returns null when REST is absent.
	 */
	public String getRestUrl() {
		String restUrl = serviceInstanceUrls.get("REST");
		
		return restUrl;
	}
	
	
	public String getUser() {
		// A disposed profile yields an empty string, and its user value is not read.
		if(connection.profile().disposed())
			return "";
		
		return connection.profile().getUser().content();
	}
	
	@Override
	public boolean isActivated() {
		return this.isActivated;
	}
	
	@Override
	public void setActivated(boolean val) {
		this.isActivated = val;
	}
	
	@Override
	public int hashCode() {
		// Hashes only fields that equals also compares, so equal descriptors hash alike. Every
		// descriptor whose profile is disposed hashes to -1.
		ICloudProfile profile = this.connection().profile();
        if (profile.disposed()) {
            return -1;
        }
        return Objects.hash(profile != null ? profile.getId().content() : "", this.type, this.name, this.serviceInstanceUrls);
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && obj instanceof ServiceDesc) {
        	ServiceDesc newSd = (ServiceDesc)obj;
            ICloudProfile profile1 = this.connection().profile();
            ICloudProfile profile2 = newSd.connection().profile();
            // A disposed profile on either side leaves only identity, which was already checked
            // above.
            if (profile1.disposed() || profile2.disposed()) {
                return super.equals(obj);
            }
            if (!profile1.getId().content().equals(profile2.getId().content())) {
                return false;
            }
            final String userName1 = profile1.getUser().content();
            final String userName2 = profile2.getUser().content();
            if (newSd.name.equals(this.name) && newSd.type.equals(this.type) &&
            	newSd.getServiceInstanceUrls().equals(this.getServiceInstanceUrls()) &&	// user, service name, URLs must be identical
            	userName1.equals(userName2) &&
            	newSd.isActivated == this.isActivated ) {
                return true;
            }
        }
        // Reached when any of the compared values differ; for distinct objects this gives false.
        return super.equals(obj);
    }
	public String getLabel() {
		return this.getName();
	}
	
	@Override
	public String toString() {
		// For example, a JCS service named app1 prints as [JCS] [app1] [{...}], with the map's own
		// string form in the last brackets.
		return new StringBuilder("[").append(type).append("] [").append(name).append("] [").append(serviceInstanceUrls).append("]").toString();
	}

	public String getDataCenter() {
		return dataCenter;
	}
}
