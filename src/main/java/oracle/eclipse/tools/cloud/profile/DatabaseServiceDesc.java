/*
 * Describes a database cloud service whose web portal address comes from the "APP" entry of its
 * URL map. Two descriptors are equal when they share one profile instance and the same portal URL.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.sapphire.ImageData;

public final class DatabaseServiceDesc extends CloudService {

	private static final ImageData IMG_DATABASE_SERVICE = ImageData.readFromClassLoader(DatabaseServiceDesc.class, 
			"images/DatabaseService.png" ).required();

	private final String webPortalUrl;
	
    public DatabaseServiceDesc( final CloudConnection connection,
                                final String name, Map<String,String> urls ) {
        	super( connection, name, urls );
        	// Reads the inherited urls map after super() has filled it; if there is no "APP" key,
        	// webPortalUrl stays null.
        	this.webPortalUrl = this.urls.get("APP");
	}

   	public ImageData getImage() {
   		return IMG_DATABASE_SERVICE;
   	}

	public String getTypeLabel() {
		return "Database";
	}

	public int getCategory() {
		return 60;
	}

	public String getWebPortalUrl() {
		return webPortalUrl;
	}

	/**
	 * Matches only the identical profile object and an equal portal URL; other types are handed to
	 * CloudService.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj instanceof DatabaseServiceDesc ) {
			if( this == obj )
				return true;
			DatabaseServiceDesc otherSvc = (DatabaseServiceDesc) obj;
			ICloudProfile thisProfile = connection().profile();
			ICloudProfile otherProfile = otherSvc.connection().profile();
			if ( thisProfile != otherProfile )
				return false;
			if ( !Objects.equals( this.webPortalUrl, otherSvc.webPortalUrl ) )
				return false;
			return true;
		} 
		return super.equals(obj);
	}

	/**
	 * Keyed on the portal URL whenever a profile is present, which keeps it consistent with equals
	 * for descriptors under one profile.
	 */
	@Override
	public int hashCode() {
		if( connection().profile() != null ) {
			return Objects.hashCode( this.webPortalUrl );
		} else {
			return super.hashCode();
		}
	}
}
