/*
 * Stand-in for the Eclipse IDE that hosts the plug-in. It boots the served Eclipse core for real:
 * Equinox started on the flat classpath by Apache Felix Atomos, with a workspace folder, secure
 * storage that needs no prompt, org.eclipse.core.resources, and then the plug-in's bundle, whose
 * activator runs. Under an X display its UI thread runs the IDE's workbench (served org.eclipse.ui.workbench
 * and e4), with a plain advisor and a perspective of its own.
 */
package eclipse.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.container.Module;
import org.eclipse.osgi.internal.framework.EquinoxConfiguration;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.osgi.storage.BundleInfo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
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
        // The CSS parser API that the workbench's styling imports lies in a plain jar on the classpath.
        config.put("org.osgi.framework.system.packages.extra", "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0");
        final Framework framework = Atomos.newAtomos(config, EclipseHost::bundleHeaders).newFramework(config);
        framework.start();
        final EclipseHost host = new EclipseHost(folder, framework);
        host.secureStorageWithoutPrompt();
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
        host.workbench();
        Platform.getBundle(PLUGIN_ID).start();
        return host;
    }

    /**
     * As the IDE's application would, the batik-css jar is the bundle org.apache.batik.css that the workbench's
     * styling requires, and commons-jxpath imports nothing that is not on the classpath anyway.
     */
    private static Optional<Map<String, String>> bundleHeaders(final String location, final Map<String, String> headers) {
        final Map<String, String> changed = new HashMap<>(headers);
        if (location.contains("batik-css")) {
            changed.put(Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css");
            changed.put(Constants.BUNDLE_VERSION, "1.17.0");
            changed.put(Constants.EXPORT_PACKAGE, "org.apache.batik.css.dom,org.apache.batik.css.engine,org.apache.batik.css.engine.sac,org.apache.batik.css.engine.value,org.apache.batik.css.engine.value.css2,org.apache.batik.css.engine.value.svg,org.apache.batik.css.engine.value.svg12,org.apache.batik.css.parser");
        } else if (location.contains("commons-jxpath")) {
            changed.remove(Constants.IMPORT_PACKAGE);
        } else {
            return Optional.empty();
        }
        return Optional.of(changed);
    }

    /**
     * Code on the UI thread (Display.syncExec/asyncExec, UI jobs, editors) needs the workbench: where an X
     * display is at hand (xvfb-run), a UI thread runs it, as the IDE's application does, for the host's life.
     */
    private void workbench() throws InterruptedException {
        if (System.getenv("DISPLAY") == null) {
            return;
        }
        // The workbench reads the application's arguments from the application context.
        framework.getBundleContext().registerService(IApplicationContext.class, (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IApplicationContext.class },
                (proxy, method, args) -> "getArguments".equals(method.getName()) ? Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]) : null), null);
        final CountDownLatch started = new CountDownLatch(1);
        final Thread ui = new Thread(() -> PlatformUI.createAndRunWorkbench(PlatformUI.createDisplay(), new WorkbenchAdvisor() {
            @Override
            public String getInitialWindowPerspectiveId() {
                return "eclipse.host.perspective";
            }

            @Override
            public void postStartup() {
                started.countDown();
            }
        }), "UI");
        ui.setDaemon(true);
        ui.start();
        started.await(60, TimeUnit.SECONDS);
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

    /** The window's perspective (plugin.xml): the editor area alone, where the workbench opens editors. */
    public static final class Perspective implements IPerspectiveFactory {
        @Override
        public void createInitialLayout(final IPageLayout layout) {
        }
    }

    public File folder() {
        return folder;
    }

    public void stop() throws Exception {
        if (PlatformUI.isWorkbenchRunning()) {
            Display.getDefault().syncExec(() -> PlatformUI.getWorkbench().close());
        }
        framework.stop();
        framework.waitForStop(30000);
    }
}
