/*
 * Stand-in for the Java Cloud Service SDK's HTTP client: sends the SDK's requests to the service's
 * admin endpoint (JSON through Jackson, archives as octet streams) with basic authentication and the
 * X-ID-TENANT-NAME header, and turns refusals into the SDK's exceptions (401 authentication, 409 busy,
 * anything else a ManagerException; an unreachable endpoint a ConnectionException).
 */
package oracle.cloud.paas.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import oracle.cloud.paas.exception.AuthenticationException;
import oracle.cloud.paas.exception.ConnectionException;
import oracle.cloud.paas.exception.ManagerException;
import oracle.cloud.paas.exception.ResourceBusyException;
import oracle.cloud.paas.model.Job;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.type.TypeReference;

public class PaasRestClient {
    /** Path of the SDK's API below the admin URL. */
    public static final String API_PATH = "/paas/api/v1";

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String base;
    private final String identityDomain;
    private final String authorization;

    public PaasRestClient(URL endpoint, String identityDomain, String user, String password) {
        String url = endpoint.toString();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        this.base = url + API_PATH;
        this.identityDomain = identityDomain;
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Path of a service instance below the base, /instances/{domain}/{service}. */
    public static String instancePath(String identityDomain, String service) {
        return "/instances/" + encode(identityDomain) + "/" + encode(service);
    }

    /** Builds a query string from name/value pairs; null values are left out, list values repeated. */
    public static String query(Map<String, ?> params) {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            Iterable<?> values = e.getValue() instanceof List ? (List<?>) e.getValue() : List.of(e.getValue());
            for (Object v : values) {
                buf.append(buf.length() == 0 ? '?' : '&').append(encode(e.getKey())).append('=')
                        .append(encode(String.valueOf(v)));
            }
        }
        return buf.toString();
    }

    public <T> T call(String method, String path, InputStream body, TypeReference<T> type) {
        return read(send(method, path, body), path, MAPPER.getTypeFactory().constructType(type));
    }

    public <T> T call(String method, String path, InputStream body, Class<T> type) {
        return read(send(method, path, body), path, MAPPER.getTypeFactory().constructType(type));
    }

    private <T> T read(byte[] data, String path, JavaType type) {
        try {
            return MAPPER.readValue(data, 0, data.length, type);
        } catch (IOException e) {
            throw new ManagerException("Bad answer from " + base + path + ": " + e.getMessage(), e);
        }
    }

    public void copy(String path, OutputStream out) throws IOException {
        out.write(send("GET", path, null));
    }

    public byte[] send(String method, String path, InputStream body) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", authorization);
            c.setRequestProperty("X-ID-TENANT-NAME", identityDomain);
            c.setRequestProperty("Accept", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.setChunkedStreamingMode(64 * 1024);
                try (OutputStream out = c.getOutputStream()) {
                    body.transferTo(out);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            if (code < 400) {
                return data;
            }
            String message = new String(data, StandardCharsets.UTF_8);
            Job activeJob = null;
            try {
                JsonNode node = MAPPER.readTree(message);
                if (node.has("message")) {
                    message = node.get("message").getTextValue();
                }
                if (node.has("activeJob") && !node.get("activeJob").isNull()) {
                    activeJob = MAPPER.readValue(node.get("activeJob"), Job.class);
                }
            } catch (IOException e) {
                // plain text answer
            }
            if (code == 401) {
                throw new AuthenticationException(message);
            } else if (code == 409) {
                throw new ResourceBusyException(message, activeJob);
            }
            throw new ManagerException(message);
        } catch (IOException e) {
            throw new ConnectionException("Cannot connect to " + base + ": " + e, e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
