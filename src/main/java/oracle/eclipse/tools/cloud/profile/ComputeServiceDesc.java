/*
 * Describes an Oracle Cloud compute service as a CloudService that is never active: it always
 * reports itself inactive, ignores activation requests and always shows the inactive icon. Two
 * descriptors are equal when they belong to the same profile instance and have the same REST URL,
 * and hashCode is keyed on that URL.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.sapphire.ImageData;

public class ComputeServiceDesc extends CloudService {
		
	public static final ImageData IMG_COMPUTE_SERVICE = ImageData.readFromClassLoader(
			ComputeServiceDesc.class, "images/ComputeService.png" ).required();
	public static final ImageData IMG_COMPUTE_SERVICE_INACTIVE = ImageData.readFromClassLoader(
			ComputeServiceDesc.class, "images/ComputeServiceInactive.png" ).required();

	public ComputeServiceDesc( final CloudConnection connection, final String name, Map<String,String> urls ) {
		super( connection, name, urls );
	}
	
	/**
	 * Always returns the inactive icon, in line with isActivated being fixed at false;
	 * IMG_COMPUTE_SERVICE is never returned here.
	 */
	public ImageData getImage() {
		return IMG_COMPUTE_SERVICE_INACTIVE;
	}

	public String getTypeLabel() {
		return "Compute";
	}

	/**
	 * Fixed category number for compute services; the Java descriptors return 40 and the database
	 * descriptor returns 60.
	 */
	public int getCategory() {
		return 50;
	}

	@Override
	public boolean isActivated() {
		return false;
	}

	@Override
	public void setActivated( boolean value ) {
		// currently compute services cannot really be enabled
	}

	/**
	 * Equality needs the identical profile object (reference comparison, not equals) and equal
	 * REST URLs; any other object type falls through to CloudService.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj instanceof ComputeServiceDesc ) {
			if( this == obj )
				return true;
			ComputeServiceDesc otherSvc = (ComputeServiceDesc) obj;
			ICloudProfile thisProfile = connection().profile();
			ICloudProfile otherProfile = otherSvc.connection().profile();
			if ( thisProfile != otherProfile )
				return false;
			if ( ! getRestUrl().equals( otherSvc.getRestUrl() ) )
				return false;
			return true;
		} 
		return super.equals(obj);
	}

	/**
	 * Hashes on the REST URL when a profile exists, so two descriptors that equals() accepts under
	 * one profile share a hash code.
	 */
	@Override
	public int hashCode() {
		if( connection().profile() != null ) {
			return getRestUrl().hashCode();
		} else {
			return super.hashCode();
		}
	}


}
