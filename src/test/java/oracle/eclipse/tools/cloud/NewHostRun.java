package oracle.eclipse.tools.cloud;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import eclipse.host.EclipseHost;

/**
 * Runs the static print(String[]) method of a test class in a new JVM whose host opens the same folder: a restart of the IDE.
 */
public final class NewHostRun {

    private NewHostRun() {
    }

    public static String run(final Class<?> test, final String... args) throws Exception {
        final File folder = EclipseHost.start().folder().getAbsoluteFile();
        final List<String> command = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dhost.folder=" + folder, "-cp", System.getProperty("java.class.path"), NewHostRun.class.getName(), test.getName()));
        command.addAll(Arrays.asList(args));
        final File out = new File(folder.getParentFile(), test.getSimpleName() + ".out");
        final Process process = new ProcessBuilder(command).redirectOutput(out)
            .redirectError(new File(folder.getParentFile(), test.getSimpleName() + ".err")).start();
        if (!process.waitFor(2, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    /** The new JVM's main: boots the host, runs print of the class named first with the other arguments, and exits. */
    public static void main(final String[] args) throws Exception {
        try {
            EclipseHost.start();
            final Method print = Class.forName(args[0]).getDeclaredMethod("print", String[].class);
            print.setAccessible(true);
            print.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } finally {
            System.exit(0);
        }
    }
}
