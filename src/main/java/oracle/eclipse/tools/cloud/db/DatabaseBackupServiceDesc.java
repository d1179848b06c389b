/*
 * Describes a database backup cloud service for the workbench, with a fixed type label, category
 * and icon. Two descriptors are equal when they come from the same profile object and have equal
 * REST URLs, and the hash follows the REST URL whenever a profile is present.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.sapphire.ImageData;

public class DatabaseBackupServiceDesc extends CloudService {

	private static final ImageData IMG_DATABASE_BACKUP_SERVICE = ImageData
			.readFromClassLoader(DatabaseBackupServiceDesc.class,
					"images/DatabaseBackupService.png").required(); //$NON-NLS-1$
	private static final ImageData IMG_DATABASE_BACKUP_SERVICE_INACTIVE = ImageData
			.readFromClassLoader(DatabaseBackupServiceDesc.class,
					"images/DatabaseBackupServiceInactive.png").required(); //$NON-NLS-1$

	public DatabaseBackupServiceDesc(final CloudConnection connection,
			final String name, final Map<String, String> serviceInstanceUrls) {
		super(connection, name, serviceInstanceUrls);
	}

	public ImageData getImage() {
		// Always the inactive icon; the activation state is not consulted here.
		return IMG_DATABASE_BACKUP_SERVICE_INACTIVE;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof DatabaseBackupServiceDesc)) {
			// Objects of any other type are passed to the superclass equals rather than rejected
			// outright.
			return super.equals(obj);
		}

		if (this == obj) {
			return true;
		}

		final DatabaseBackupServiceDesc otherSvc = (DatabaseBackupServiceDesc) obj;

		final ICloudProfile thisProfile = this.connection()
				.profile();
		final ICloudProfile otherProfile = otherSvc
				.connection().profile();
		if (thisProfile != otherProfile) {
			return false;
		}

		if (!this.getRestUrl().equals(otherSvc.getRestUrl())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// With a null profile the superclass hash is used instead of the REST URL hash.
		if (this.connection().profile() != null) {
			return this.getRestUrl().hashCode();
		}
		return super.hashCode();
	}

	@Override
	public String getTypeLabel() {
		return "Database Backup";
	}

	public int getCategory() {
		return 70;
	}
}
