/*
 * Thin wrapper over a repository location that forwards URL, label and credential changes to it
 * and identifies repositories by URL.
 */
package oracle.eclipse.tools.cloud.dev;

import org.eclipse.mylyn.commons.repositories.core.RepositoryLocation;
import org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType;
import org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials;

public class DevCloudProfileRepo {

	RepositoryLocation location = null;

	public DevCloudProfileRepo(RepositoryLocation location) {
		this.location = location;
	}
	
	/**
	 * Convenience constructor that builds a new location from the given URL.
	 */
	public DevCloudProfileRepo(String repoUrl) {
		this(new RepositoryLocation(repoUrl));
	}
	
	public void setRepositoryUrl(String repoUrl) {
		getLocation().setUrl(repoUrl);
	}

	private RepositoryLocation getLocation() {
		return location;
	}

	public void setCredentials(AuthenticationType authenticationType, UserCredentials authenticationCredentials) {
		getLocation().setCredentials(authenticationType, authenticationCredentials);
	}

	public void setRepositoryLabel(String repoLabel) {
		getLocation().setLabel(repoLabel);
	}

	public boolean getSavePassword() {
		return true;
	}

	@Override
	public boolean equals(Object other) {
		// Two wrappers with non-null URLs are equal exactly when their URLs are equal; if either
		// URL is null, equality falls back to object identity.
		if (other instanceof DevCloudProfileRepo) {
			if (getUrl() != null && ((DevCloudProfileRepo)other).getUrl() != null) {
				return getUrl().equals(((DevCloudProfileRepo)other).getUrl());
			}
		}
		
		return super.equals(other);
	}

	@Override
	public int hashCode() {
		// A null URL hashes to -1, which agrees with the identity fallback in equals for that
		// case.
		return (getUrl() != null) ? getUrl().hashCode() : -1;
	}

	private String getUrl() {
		return getLocation().getUrl();
	}

}
