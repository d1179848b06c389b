/*
 * Describes a Java EE cloud service whose portal address is the "ADMIN_CONSOLE" URL. It finds the
 * workspace server bound to it through an OracleCloudRuntime config. Two descriptors are equal
 * when they share one profile instance and the same portal URL.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.sapphire.ImageData;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public final class JavaServiceDesc extends CloudService {

	public static final ImageData IMG_JAVA_SERVICE = ImageData.readFromClassLoader(
			JavaServiceDesc.class, "images/JavaService.png" ).required();
	public static final ImageData IMG_JAVA_SERVICE_INACTIVE = ImageData.readFromClassLoader(
			JavaServiceDesc.class, "images/JavaServiceInactive.png" ).required();

	private final String webPortalUrl;

    public JavaServiceDesc( final CloudConnection connection, 
                            final String name, Map<String,String> urls ) {
        		super( connection, name, urls );
        		// Starts inactive, so getImage returns the inactive icon until the service is
        		// activated.
        		setActivated(false);
        		// Stays null when the map has no "ADMIN_CONSOLE" entry.
        		this.webPortalUrl = this.urls.get("ADMIN_CONSOLE");
	}
	
	public ImageData getImage() {
		return isActivated() ? IMG_JAVA_SERVICE : IMG_JAVA_SERVICE_INACTIVE;
	}

	public String getTypeLabel() {
		return "Java EE Applications";
	}
    
    public int getCategory() {
    	return 40;
    }

	public String getWebPortalUrl() {
		return webPortalUrl;
	}

	/**
	 * Returns the first server whose runtime adapts to OracleCloudRuntime and whose config names
	 * both this profile's Id and this service's name, for example profile "p1" and service "jcs1".
	 * Returns null when no server matches.
	 */
	public IServer server() {
		String pName = connection().profile().getId().content();
		for( IServer server : ServerCore.getServers() ) {
			OracleCloudRuntime crt = server.getRuntime() == null ? null : (OracleCloudRuntime) server.getRuntime().loadAdapter( OracleCloudRuntime.class, null );
			if( crt != null ) {
				String jcsName = crt.getConfig().getService().content();
				String profileName = crt.getConfig().getProfileId().content();
				if( pName.equals( profileName ) && this.getName().equals(jcsName) ) {
					return server;
				}
			}
		}
		return null;
	}

	/**
	 * Needs the identical profile object and an equal portal URL; other types are passed to
	 * CloudService.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj instanceof JavaServiceDesc ) {
			if( this == obj )
				return true;
			JavaServiceDesc otherSvc = (JavaServiceDesc) obj;
			ICloudProfile thisProfile = connection().profile();
			ICloudProfile otherProfile = otherSvc.connection().profile();
			if ( thisProfile != otherProfile )
				return false;
			if ( this.webPortalUrl == null ? otherSvc.webPortalUrl != null : !this.webPortalUrl.equals( otherSvc.webPortalUrl ) )
				return false;
			return true;
		} 
		return super.equals(obj);
	}

	/**
	 * Uses the portal URL's hash while a profile exists, consistent with equals under one profile.
	 */
	@Override
	public int hashCode() {
		if( connection().profile() != null ) {
			return this.webPortalUrl == null ? 0 : this.webPortalUrl.hashCode();
		} else {
			return super.hashCode();
		}
	}


}
