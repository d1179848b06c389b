/*
 * Stand-in for the Eclipse IDE that hosts the plug-in. It boots the served Eclipse core for real:
 * Equinox started on the flat classpath by Apache Felix Atomos, with a workspace folder, secure
 * storage that needs no prompt, org.eclipse.core.resources, and then the plug-in's bundle, whose
 * activator runs. The workbench itself is not started.
 */
package eclipse.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.container.Module;
import org.eclipse.osgi.internal.framework.EquinoxConfiguration;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.osgi.storage.BundleInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;

public final class EclipseHost {

    private static final String PLUGIN_ID = "oracle.eclipse.tools.cloud";

    private static final String ATOMOS_BOOT = "atomos:boot:";

    private static EclipseHost running;

    private final File folder;
    private final Framework framework;

    private EclipseHost(final File folder, final Framework framework) {
        this.folder = folder;
        this.framework = framework;
    }

    /** Boots the host once per JVM on the folder named by the system property "host.folder", or on target/host. */
    public static synchronized EclipseHost start() throws Exception {
        if (running == null) {
            running = start(new File(System.getProperty("host.folder", "target/host")));
        }
        return running;
    }

    /** Boots a host whose workspace and framework storage lie in the given folder. */
    private static EclipseHost start(final File folder) throws Exception {
        final File workspace = new File(folder, "workspace");
        workspace.mkdirs();
        final Map<String, String> config = new HashMap<>();
        config.put("org.osgi.framework.storage", new File(folder, "osgi").getAbsolutePath());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("osgi.instance.area", workspace.toURI().toString());
        final Framework framework = Atomos.newAtomos().newFramework(config);
        framework.start();
        final EclipseHost host = new EclipseHost(folder, framework);
        host.secureStorageWithoutPrompt();
        displayLoop();
        host.bundleFilesAsInstalled();
        // Classes come from the flat classpath, so no bundle is activated lazily: the host starts
        // them, the workspace first and the plug-in last. One that cannot resolve here stays as it is.
        Platform.getBundle("org.eclipse.core.resources").start();
        for (final Bundle bundle : framework.getBundleContext().getBundles()) {
            if (bundle.getHeaders().get("Fragment-Host") == null && !PLUGIN_ID.equals(bundle.getSymbolicName())) {
                try {
                    bundle.start();
                } catch (final BundleException e) {
                    // not resolvable on this classpath
                }
            }
        }
        Platform.getBundle(PLUGIN_ID).start();
        return host;
    }

    /**
     * Code on the UI thread (Display.syncExec/asyncExec) needs a display whose events are read: where an
     * X display is at hand (xvfb-run), a UI thread opens one and reads its events for the host's life.
     */
    private static void displayLoop() throws InterruptedException {
        if (System.getenv("DISPLAY") == null) {
            return;
        }
        final CountDownLatch opened = new CountDownLatch(1);
        final Thread ui = new Thread(() -> {
            final Display display = Display.getDefault();
            opened.countDown();
            while (!display.isDisposed()) {
                try {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "UI");
        ui.setDaemon(true);
        ui.start();
        opened.await(30, TimeUnit.SECONDS);
    }

    private void secureStorageWithoutPrompt() throws IOException {
        final File password = new File(folder, "keyring.password");
        if (!password.exists()) {
            Files.write(password.toPath(), "host-stand-in".getBytes(StandardCharsets.UTF_8));
        }
        final BundleContext context = framework.getBundleContext();
        final EquinoxConfiguration environment = (EquinoxConfiguration) context.getService(context.getServiceReference(EnvironmentInfo.class));
        environment.setAppArgs(new String[] { "-eclipse.keyring", new File(folder, "secure_storage").getAbsolutePath(), "-eclipse.password", password.getAbsolutePath() });
    }

    /**
     * In the IDE each bundle is installed from its jar or folder, which FileLocator.getBundleFile gives back;
     * a bundle Atomos made from a classpath entry has no such file, so the entry is recorded as its content.
     */
    private void bundleFilesAsInstalled() throws ReflectiveOperationException {
        final Field content = BundleInfo.Generation.class.getDeclaredField("content");
        content.setAccessible(true);
        for (final Bundle bundle : framework.getBundleContext().getBundles()) {
            final String location = bundle.getLocation();
            if (location == null || !location.startsWith(ATOMOS_BOOT)) {
                continue;
            }
            final File file = new File(location.substring(ATOMOS_BOOT.length()));
            final Object info = bundle.adapt(Module.class).getCurrentRevision().getRevisionInfo();
            if (file.exists() && info instanceof BundleInfo.Generation && ((BundleInfo.Generation) info).getContent() == null) {
                content.set(info, file);
            }
        }
    }

    public File folder() {
        return folder;
    }

    public void stop() throws Exception {
        framework.stop();
        framework.waitForStop(30000);
    }
}
