/*
 * Part of the stand-in for the application container service: reads a multipart/form-data request
 * body into its parts by name (the bytes of a value or of a file).
 */
package cloud.stubs.apaas;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Multipart() {
    }

    static Map<String, byte[]> read(final HttpExchange exchange) throws IOException {
        final Map<String, byte[]> parts = new HashMap<>();
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        final Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
        final byte[] body = exchange.getRequestBody().readAllBytes();
        if (boundary == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            return parts;
        }
        final byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            final int start = at + delimiter.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            final int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                final String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                final Matcher name = NAME.matcher(headers);
                // Only a part's name and bytes are kept: its filename and Content-Type are
                // dropped, and a repeated name keeps the last part, though multipart/form-data
                // allows several parts with one name.
                if (name.find()) {
                    // the part's content ends with the CRLF before the next delimiter
                    parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
