/* Stand-in for FileUtil of the sibling plug-in oracle.eclipse.tools.common: text files, folders, deletion. */
package oracle.eclipse.tools.common.util.fileio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {

    private FileUtil() {
    }

    public static String readTextFile(final File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String readFile(final InputStream in) throws IOException {
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void writeTextFile(final File file, final String text) throws IOException {
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static FileStatus mkdirsWithStatus(final File dir) {
        if (dir.isDirectory() || dir.mkdirs() || dir.isDirectory()) {
            return new FileStatus(dir, null);
        }
        return new FileStatus(dir, "Could not create directory " + dir.getAbsolutePath());
    }

    public static void delete(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static FileStatus deleteWithStatus(final File file) {
        delete(file);
        if (file.exists()) {
            return new FileStatus(file, "Could not delete " + file.getAbsolutePath());
        }
        return new FileStatus(file, null);
    }
}
