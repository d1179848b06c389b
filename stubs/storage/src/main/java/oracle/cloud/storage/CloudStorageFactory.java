/* Stand-in for the storage SDK's oracle.cloud.storage.CloudStorageFactory: makes a plain or an
   encrypting storage connection from a configuration. */
package oracle.cloud.storage;

public class CloudStorageFactory {

    public static CloudStorage getStorage(CloudStorageConfig config) {
        return new SwiftStorage(config);
    }

    public static CloudStorage getEncryptedStorage(CloudStorageConfig config) {
        return new EncryptedSwiftStorage(config);
    }
}
