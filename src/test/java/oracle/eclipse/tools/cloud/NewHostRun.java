package oracle.eclipse.tools.cloud;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import eclipse.host.EclipseHost;

/**
 * Runs a main class of the tests in a new JVM whose host opens the same folder: a restart of the IDE.
 */
public final class NewHostRun {

    private NewHostRun() {
    }

    public static String run(final Class<?> main, final String... args) throws Exception {
        final File folder = EclipseHost.start().folder().getAbsoluteFile();
        final List<String> command = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dhost.folder=" + folder, "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        final File out = new File(folder.getParentFile(), main.getSimpleName() + ".out");
        final Process process = new ProcessBuilder(command).redirectOutput(out)
            .redirectError(new File(folder.getParentFile(), main.getSimpleName() + ".err")).start();
        if (!process.waitFor(2, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }
}
