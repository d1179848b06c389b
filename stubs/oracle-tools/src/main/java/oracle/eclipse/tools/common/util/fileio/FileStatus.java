/* Stand-in for the outcome of the file operations of FileUtil in the sibling plug-in oracle.eclipse.tools.common. */
package oracle.eclipse.tools.common.util.fileio;

import java.io.File;

public final class FileStatus {

    private final File file;
    private final String error;

    FileStatus(final File file, final String error) {
        this.file = file;
        this.error = error;
    }

    /** Fails with an unchecked exception when the operation did not succeed. */
    public File required() {
        if (this.error != null) {
            throw new IllegalStateException(this.error);
        }
        return this.file;
    }
}
