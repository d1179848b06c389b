/* Stand-in for DTP's org.eclipse.datatools.connectivity.ProfileManager: the registry of connection
   profiles, kept in memory for the life of the host. */
package org.eclipse.datatools.connectivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.internal.ConnectionProfile;

/**
 * Holds profiles in memory only and ignores description, provider and parent profile, rejecting a
 * duplicate name with IllegalArgumentException; DTP's ProfileManager persists profiles and throws
 * ConnectionProfileException instead.
 */
public class ProfileManager {

    private static final ProfileManager INSTANCE = new ProfileManager();

    private final Map<String, ConnectionProfile> profiles = new LinkedHashMap<>();

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public synchronized IConnectionProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public IConnectionProfile createProfile(String name, String description, String providerId,
            Properties baseProperties, String parentProfile, boolean autoConnect) {
        ConnectionProfile profile;
        synchronized (this) {
            if (profiles.containsKey(name)) {
                throw new IllegalArgumentException("A connection profile named " + name + " exists already");
            }
            profile = new ConnectionProfile(name, baseProperties);
            profiles.put(name, profile);
        }
        if (autoConnect) {
            profile.connect();
        }
        return profile;
    }

    public void deleteProfile(IConnectionProfile profile) {
        synchronized (this) {
            profiles.values().remove(profile);
        }
        ((ConnectionProfile) profile).disconnect();
    }
}
