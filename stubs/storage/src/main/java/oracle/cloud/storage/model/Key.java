/* Stand-in for the storage SDK's oracle.cloud.storage.model.Key: one object of a container (its name,
   size, modification date, content type and custom metadata, the X-Object-Meta-* headers), as a
   listing or a HEAD request reported it. Keys from a listing carry no custom metadata. */
package oracle.cloud.storage.model;

import java.util.Date;
import java.util.Map;

public class Key {
    private final String key;
    private final long size;
    private final Date lastModified;
    private final String contentType;
    private final Map<String, String> customMetadata;

    public Key(String key, long size, Date lastModified, String contentType, Map<String, String> customMetadata) {
        this.key = key;
        this.size = size;
        this.lastModified = lastModified;
        this.contentType = contentType;
        this.customMetadata = customMetadata;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getCustomMetadata() {
        return customMetadata;
    }
}
