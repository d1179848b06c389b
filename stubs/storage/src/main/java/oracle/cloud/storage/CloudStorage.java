/* Stand-in for the storage SDK's oracle.cloud.storage.CloudStorage: a connection to one storage
   account, working on its containers and objects. Failures are unchecked exceptions. */
package oracle.cloud.storage;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import oracle.cloud.storage.model.AclType;
import oracle.cloud.storage.model.Container;
import oracle.cloud.storage.model.Key;

public interface CloudStorage {

    List<Container> listContainers();

    Container createContainer(String name);

    Container describeContainer(String name);

    void deleteContainer(String name);

    String getContainerAcl(String container, AclType type);

    void setContainerAcl(String container, AclType type, String acl);

    /** All objects of the container (no delimiter); the query parameters are ignored (the plug-in passes null). */
    List<Key> listObjects(String container, Map<String, String> queryParams);

    Key describeObject(String container, String key);

    Key storeObject(String container, String key, String contentType, InputStream content);

    /** Stores a zero-length manifest object whose content is the segments "segmentContainer/segmentPrefix*". */
    void storeObjectManifest(String container, String key, String contentType, String segmentContainer,
            String segmentPrefix, Map<String, String> customMetadata);

    InputStream retrieveObject(String container, String key);

    void deleteObject(String container, String key);

    /** True if the object was stored encrypted (it carries the Digest metadata). */
    boolean isEncrypted(String container, String key);

    /** Not of the SDK: the object's URL, for the application container stand-in's log and recording URLs. */
    String objectUrl(String container, String key);
}
