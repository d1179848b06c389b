/*
 * Part of the stand-in for the application container service: its access to the storage service of
 * the caller's identity domain, OpenStack Swift, through the Swift REST API (tempauth login at
 * <serviceUrl>/auth/v1.0 as "Storage-<domain>:<user>", then objects below the storage URL handed back).
 */
package cloud.stubs.apaas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

final class SwiftAccount {

    final String storageUrl;
    private final String token;

    private SwiftAccount(final String storageUrl, final String token) {
        this.storageUrl = storageUrl;
        this.token = token;
    }

    /** Logs in to Swift with the caller's credentials; fails when Swift refuses them. */
    static SwiftAccount login(final String serviceUrl, final String domain, final String user, final String password)
            throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(serviceUrl + "/auth/v1.0").openConnection();
        c.setRequestProperty("X-Storage-User", "Storage-" + domain + ":" + user);
        c.setRequestProperty("X-Storage-Pass", password);
        final int code = c.getResponseCode();
        c.disconnect();
        if (code >= 300) {
            throw new IOException("Storage login refused: " + code);
        }
        return new SwiftAccount(c.getHeaderField("X-Storage-Url"), c.getHeaderField("X-Auth-Token"));
    }

    /** Whether the object named "container/object" exists. */
    boolean exists(final String path) throws IOException {
        final HttpURLConnection c = open("HEAD", path);
        final int code = c.getResponseCode();
        c.disconnect();
        if (code != 404 && code >= 300) {
            throw new IOException("Storage answered " + code + " for " + path);
        }
        return code < 300;
    }

    byte[] get(final String path) throws IOException {
        final HttpURLConnection c = open("GET", path);
        if (c.getResponseCode() >= 300) {
            throw new IOException("Storage answered " + c.getResponseCode() + " for " + path);
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Puts the object (creating its container), returns its URL. */
    String put(final String container, final String object, final String contentType, final byte[] content)
            throws IOException {
        send(open("PUT", container), new byte[0], null);
        send(open("PUT", container + "/" + object), content, contentType);
        return storageUrl + "/" + encode(container + "/" + object);
    }

    private void send(final HttpURLConnection c, final byte[] content, final String contentType) throws IOException {
        c.setDoOutput(true);
        if (contentType != null) {
            c.setRequestProperty("Content-Type", contentType);
        }
        c.setFixedLengthStreamingMode(content.length);
        try (OutputStream out = c.getOutputStream()) {
            out.write(content);
        }
        final int code = c.getResponseCode();
        c.disconnect();
        if (code >= 300) {
            throw new IOException("Storage answered " + code + " for " + c.getURL());
        }
    }

    private HttpURLConnection open(final String method, final String path) throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(storageUrl + "/" + encode(path)).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Auth-Token", token);
        return c;
    }

    private static String encode(final String path) {
        final StringJoiner joined = new StringJoiner("/");
        for (final String part : path.split("/")) {
            joined.add(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return joined.toString();
    }
}
