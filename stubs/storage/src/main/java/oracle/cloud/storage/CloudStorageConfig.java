/* Stand-in for the storage SDK's oracle.cloud.storage.CloudStorageConfig: what a connection needs,
   the service name ("Storage-<domain>", the account of the storage URL), user, password, the
   service's base URL (where auth/v1.0 is) and, for the encrypted storage, the RSA key pair. */
package oracle.cloud.storage;

import java.security.KeyPair;

public class CloudStorageConfig {
    String serviceName;
    String username;
    char[] password;
    String serviceUrl;
    KeyPair keyPair;

    public CloudStorageConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public CloudStorageConfig setUsername(String username) {
        this.username = username;
        return this;
    }

    public CloudStorageConfig setPassword(char[] password) {
        this.password = password;
        return this;
    }

    public CloudStorageConfig setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        return this;
    }

    public CloudStorageConfig setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
        return this;
    }
}
