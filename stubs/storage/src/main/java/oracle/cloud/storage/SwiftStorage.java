/* Part of the stand-in for the storage SDK (oracle.cloud.storage): the plain CloudStorage, a client of
   the OpenStack Swift REST API over HttpURLConnection. It authenticates at <serviceUrl>/auth/v1.0 with
   X-Storage-User "<serviceName>:<user>" and works below the storage URL the server hands back. */
package oracle.cloud.storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.cloud.storage.model.AclType;
import oracle.cloud.storage.model.Container;
import oracle.cloud.storage.model.Key;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SwiftStorage implements CloudStorage {
    private static final String OBJECT_META = "X-Object-Meta-";
    private static final String CONTAINER_META = "X-Container-Meta-";

    protected final CloudStorageConfig config;
    private String storageUrl;
    private String token;

    SwiftStorage(CloudStorageConfig config) {
        this.config = config;
    }

    @Override
    public List<Container> listContainers() {
        List<Container> result = new ArrayList<>();
        for (Element e : listing(storageUrl(), "container")) {
            result.add(new Container(text(e, "name"), Long.parseLong(text(e, "bytes")), new HashMap<>()));
        }
        return result;
    }

    @Override
    public Container createContainer(String name) {
        close(send("PUT", containerUrl(name), null, new ByteArrayInputStream(new byte[0])));
        return describeContainer(name);
    }

    @Override
    public Container describeContainer(String name) {
        HttpURLConnection c = send("HEAD", containerUrl(name), null, null);
        close(c);
        String bytes = c.getHeaderField("X-Container-Bytes-Used");
        return new Container(name, bytes == null ? 0 : Long.parseLong(bytes), metadata(c, CONTAINER_META));
    }

    @Override
    public void deleteContainer(String name) {
        close(send("DELETE", containerUrl(name), null, null));
    }

    @Override
    public String getContainerAcl(String container, AclType type) {
        HttpURLConnection c = send("HEAD", containerUrl(container), null, null);
        close(c);
        return c.getHeaderField(aclHeader(type));
    }

    @Override
    public void setContainerAcl(String container, AclType type, String acl) {
        Map<String, String> headers = Map.of(aclHeader(type), acl == null ? "" : acl);
        close(send("POST", containerUrl(container), headers, new ByteArrayInputStream(new byte[0])));
    }

    @Override
    public List<Key> listObjects(String container, Map<String, String> queryParams) {
        List<Key> result = new ArrayList<>();
        for (Element e : listing(containerUrl(container), "object")) {
            Date modified = Date.from(LocalDateTime.parse(text(e, "last_modified")).toInstant(ZoneOffset.UTC));
            result.add(new Key(text(e, "name"), Long.parseLong(text(e, "bytes")), modified,
                    text(e, "content_type"), new HashMap<>()));
        }
        return result;
    }

    @Override
    public Key describeObject(String container, String key) {
        HttpURLConnection c = send("HEAD", objectUrl(container, key), null, null);
        close(c);
        return key(key, c);
    }

    @Override
    public Key storeObject(String container, String key, String contentType, InputStream content) {
        put(container, key, contentType, new HashMap<>(), content);
        return describeObject(container, key);
    }

    @Override
    public void storeObjectManifest(String container, String key, String contentType, String segmentContainer,
            String segmentPrefix, Map<String, String> customMetadata) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Object-Manifest", segmentContainer + "/" + encode(segmentPrefix));
        if (customMetadata != null) {
            for (Map.Entry<String, String> e : customMetadata.entrySet()) {
                headers.put(OBJECT_META + e.getKey(), e.getValue());
            }
        }
        put(container, key, contentType, headers, new ByteArrayInputStream(new byte[0]));
    }

    @Override
    public InputStream retrieveObject(String container, String key) {
        return stream(send("GET", objectUrl(container, key), null, null));
    }

    @Override
    public void deleteObject(String container, String key) {
        // a name that is no object (a pseudo-folder of the listing) leaves nothing to delete
        close(send("DELETE", objectUrl(container, key), null, null, 404));
    }

    @Override
    public boolean isEncrypted(String container, String key) {
        return describeObject(container, key).getCustomMetadata().get(EncryptedSwiftStorage.DIGEST) != null;
    }

    /** PUTs an object, the content sent chunked; the headers are added to the request. */
    protected void put(String container, String key, String contentType, Map<String, String> headers,
            InputStream content) {
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
        close(send("PUT", objectUrl(container, key), headers, content));
    }

    /** GETs an object and returns the open connection (its headers, then its stream). */
    protected HttpURLConnection get(String container, String key) {
        return send("GET", objectUrl(container, key), null, null);
    }

    protected static InputStream stream(HttpURLConnection c) {
        try {
            return c.getInputStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String aclHeader(AclType type) {
        return type == AclType.READ ? "X-Container-Read" : "X-Container-Write";
    }

    private static Key key(String name, HttpURLConnection c) {
        String length = c.getHeaderField("Content-Length");
        String modified = c.getHeaderField("Last-Modified");
        Date date = modified == null ? new Date()
                : Date.from(ZonedDateTime.parse(modified, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
        return new Key(name, length == null ? -1 : Long.parseLong(length), date, c.getContentType(),
                metadata(c, OBJECT_META));
    }

    private static Map<String, String> metadata(HttpURLConnection c, String prefix) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            String name = e.getKey();
            if (name != null && name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                result.put(name.substring(prefix.length()), e.getValue().get(0));
            }
        }
        return result;
    }

    private List<Element> listing(String url, String tag) {
        HttpURLConnection c = send("GET", url + "?format=xml", null, null);
        List<Element> result = new ArrayList<>();
        if (c.getContentLengthLong() == 0) {
            close(c);
            return result;
        }
        try (InputStream in = c.getInputStream()) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = doc.getDocumentElement().getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                result.add((Element) nodes.item(i));
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Cannot read the listing of " + url, e);
        }
    }

    private static String text(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private String containerUrl(String container) {
        return storageUrl() + "/" + encode(container);
    }

    @Override
    public String objectUrl(String container, String key) {
        return containerUrl(container) + "/" + encode(key);
    }

    /** URL-encodes a name, keeping its slashes. */
    static String encode(String name) {
        String[] parts = name.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLEncoder.encode(parts[i], StandardCharsets.UTF_8).replace("+", "%20");
        }
        return String.join("/", parts);
    }

    private synchronized String storageUrl() {
        if (storageUrl == null) {
            authenticate();
        }
        return storageUrl;
    }

    private synchronized void authenticate() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(config.serviceUrl + "/auth/v1.0").openConnection();
            c.setRequestProperty("X-Storage-User", config.serviceName + ":" + config.username);
            c.setRequestProperty("X-Storage-Pass", new String(config.password));
            check(c, "GET", config.serviceUrl + "/auth/v1.0");
            close(c);
            storageUrl = c.getHeaderField("X-Storage-Url");
            token = c.getHeaderField("X-Auth-Token");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sends a request with the auth token; a body, when given, is sent chunked. Throws on a status of 300
     * or more; a request without body is sent again once with a new token after a 401.
     */
    private HttpURLConnection send(String method, String url, Map<String, String> headers, InputStream body) {
        return send(method, url, headers, body, 0);
    }

    /** Sends a request as above, the status "tolerated" counting as success. */
    private HttpURLConnection send(String method, String url, Map<String, String> headers, InputStream body,
            int tolerated) {
        storageUrl();
        for (int attempt = 0;; attempt++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod(method);
                c.setRequestProperty("X-Auth-Token", token);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        c.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (body != null) {
                    c.setDoOutput(true);
                    c.setChunkedStreamingMode(64 * 1024);
                    try (OutputStream out = c.getOutputStream()) {
                        body.transferTo(out);
                    }
                }
                if (c.getResponseCode() == 401 && body == null && attempt == 0) {
                    close(c);
                    authenticate();
                    continue;
                }
                if (c.getResponseCode() != tolerated) {
                    check(c, method, url);
                }
                return c;
            } catch (IOException e) {
                throw new UncheckedIOException(method + " " + url + " failed", e);
            }
        }
    }

    private static void check(HttpURLConnection c, String method, String url) throws IOException {
        int code = c.getResponseCode();
        if (code >= 300) {
            String message = c.getResponseMessage();
            InputStream err = c.getErrorStream();
            if (err != null) {
                message += ": " + new String(err.readAllBytes(), StandardCharsets.UTF_8).trim();
                err.close();
            }
            throw new RuntimeException(method + " " + url + " returned " + code + " " + message);
        }
    }

    private static void close(HttpURLConnection c) {
        try {
            if (!"HEAD".equals(c.getRequestMethod()) && c.getResponseCode() != 204) {
                c.getInputStream().close();
            }
        } catch (IOException e) {
            // nothing to read back
        }
    }
}
