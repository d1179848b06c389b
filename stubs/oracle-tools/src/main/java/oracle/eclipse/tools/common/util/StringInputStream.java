/* Stand-in for StringInputStream of the sibling plug-in oracle.eclipse.tools.common: a stream over a string's UTF-8 bytes. */
package oracle.eclipse.tools.common.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class StringInputStream extends ByteArrayInputStream {

    public StringInputStream(final String text) {
        super(text.getBytes(StandardCharsets.UTF_8));
    }
}
