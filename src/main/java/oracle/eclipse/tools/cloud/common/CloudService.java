package oracle.eclipse.tools.cloud.common;

import java.util.Map;
import java.util.Objects;

import oracle.eclipse.tools.cloud.ActivationStateFilter;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.sapphire.ImageData;

/**
 * A service instance of a cloud connection, with the URLs of its end points keyed by type (REST,
 * APP, ADMIN_CONSOLE, ...). Typed descriptors extend it; a service of a type the tools do not know
 * stays a plain CloudService that carries its service type.
 */
public class CloudService implements ActivationStateFilter {

	private final CloudConnection connection;
	private final String name;
	protected Map<String, String> urls;
	private boolean isActivated = true;
	private boolean isAdminUser = true;
	private String serviceType;

	public CloudService( final CloudConnection connection, final String name, final Map<String, String> urls ) {
		this.connection = connection;
		this.name = name;
		this.urls = urls;
	}

	public CloudConnection connection() {
		return this.connection;
	}

	public String getName() {
		return this.name;
	}

	public Map<String, String> getUrls() {
		return this.urls;
	}

	public String getRestUrl() {
		return this.urls.get( "REST" );
	}

	public String getTypeLabel() {
		return this.serviceType != null ? this.serviceType : this.name;
	}

	/**
	 * Orders services by kind; the typed descriptors return their own number.
	 */
	public int getCategory() {
		return 100;
	}

	public ImageData getImage() {
		return null;
	}

	@Override
	public boolean isActivated() {
		return this.isActivated;
	}

	@Override
	public void setActivated( final boolean val ) {
		this.isActivated = val;
	}

	public boolean isAdminUser() {
		return this.isAdminUser;
	}

	public void setAdminUser( final boolean val ) {
		this.isAdminUser = val;
	}

	public String getServiceType() {
		return this.serviceType;
	}

	public void setServiceType( final String serviceType ) {
		this.serviceType = serviceType;
	}

	/**
	 * Checks that the service can be reached with the connection's credentials.
	 */
	public boolean validate() {
		return true;
	}

	public void dispose() {
	}

	@Override
	public boolean equals( final Object obj ) {
		if( this == obj ) {
			return true;
		}
		if( obj == null || obj.getClass() != getClass() ) {
			return false;
		}
		final CloudService other = (CloudService) obj;
		final ICloudProfile profile1 = this.connection.profile();
		final ICloudProfile profile2 = other.connection.profile();
		if( profile1.disposed() || profile2.disposed() ) {
			return false;
		}
		return Objects.equals( profile1.getId().content(), profile2.getId().content() )
				&& Objects.equals( profile1.getUser().content(), profile2.getUser().content() )
				&& Objects.equals( this.name, other.name ) && Objects.equals( this.urls, other.urls )
				&& Objects.equals( this.serviceType, other.serviceType );
	}

	@Override
	public int hashCode() {
		final ICloudProfile profile = this.connection.profile();
		if( profile.disposed() ) {
			return -1;
		}
		return Objects.hash( profile.getId().content(), getClass().getName(), this.name, this.urls );
	}

	@Override
	public String toString() {
		return "[" + getTypeLabel() + "] [" + this.name + "] [" + this.urls + "]";
	}

}
