/*
 * Stand-in for JavaLocationValidationService of the sibling plug-in oracle.eclipse.tools.util: a
 * Sapphire validation service on a JVM location property; an empty value passes, any other is
 * checked by validate(File).
 */
package oracle.eclipse.tools.util;

import java.io.File;

import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class JavaLocationValidationService extends ValidationService {

    @Override
    protected Status compute() {
        final Object content = context(Value.class).content();
        if (content == null) {
            return Status.createOkStatus();
        }
        final File location = content instanceof Path ? ((Path) content).toFile() : new File(content.toString());
        return validate(location);
    }

    protected Status validate(final File location) {
        return JdtUtil.validateJvm(location).result();
    }
}
