/* Stand-in for the storage SDK's oracle.cloud.storage.model.Container: a container's name, the bytes
   it uses and its custom metadata (X-Container-Meta-* headers), as the server reported them. */
package oracle.cloud.storage.model;

import java.util.Map;

public class Container {
    private final String name;
    private final long size;
    private final Map<String, String> customMetadata;

    public Container(String name, long size, Map<String, String> customMetadata) {
        this.name = name;
        this.size = size;
        this.customMetadata = customMetadata;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public Map<String, String> getCustomMetadata() {
        return customMetadata;
    }
}
