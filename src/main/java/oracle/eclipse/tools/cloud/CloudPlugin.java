/*
 * Plugin activator that keeps the running instance in a static field between start and stop. It
 * also offers static helpers used across the plugin: bundle and state-location lookup, logging to
 * the platform log at a chosen severity, and building Status objects tagged with this plugin's id.
 * It loads deployment listeners contributed through the cloudDeploymentListener extension point,
 * building that list once on first request and reusing it afterwards.
 */
package oracle.eclipse.tools.cloud;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.util.PluginUtil;
import oracle.eclipse.tools.whitelist.WhitelistBuilder;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle
 */
public final class CloudPlugin extends Plugin {

    /**
     * The plug-in identifier of the Oracle Cloud plug-in (value
     * <code>"oracle.eclipse.tools.cloud"</code>).
     */
    public static final String PLUGIN_ID = "oracle.eclipse.tools.cloud";
    /**
     * Passed together with PLUGIN_ID when getDeploymentListener looks up contributed extensions.
     */
    public static final String EXTENSION_POINT_ID = "cloudDeploymentListener";
    /**
     * Declared as Object but holds a String, so the String.equals test in getDeploymentListener
     * still matches elements named listener.
     */
    private static final Object EL_LISTENER = "listener";
    private static final String ATTR_CLASS = "class";

    // The shared instance
    private static CloudPlugin plugin;

    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start succeeds; getDefault returns null before start and after
        // stop.
        plugin = this;
        WhitelistBuilder.addCloudProjectQuickFixListener();
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        super.stop(context);
        plugin = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static CloudPlugin getDefault() {
        return plugin;
    }

    public static final Bundle bundle() {
        // Looked up by id through Platform on each call, so logging and state lookup do not depend
        // on getDefault being set.
        return Platform.getBundle(PLUGIN_ID);
    }

    public static final IPath state() {
        return Platform.getStateLocation(bundle());
    }

    /**
     * Logs a message with the given severity and information.
     *
     * @param severity
     *            the severity; one of <code>OK</code>, <code>ERROR</code>,
     *            <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
     * @param message
     *            a human-readable message, localized to the current locale
     */
    public static void log(final int severity, final String message) {
        log(severity, message, null);
    }

    /**
     * Logs a message with the given severity and information.
     *
     * @param severity
     *            the severity; one of <code>OK</code>, <code>ERROR</code>,
     *            <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
     * @param message
     *            a human-readable message, localized to the current locale
     * @param e
     *            a low-level exception, or <code>null</code> if not applicable
     */
    public static void log(final int severity, final String message, final Exception e) {
        // Every log overload funnels here; the status carries this plugin's id and code 0, plus
        // the exception when one is given.
        Platform.getLog(bundle()).log(new Status(severity, PLUGIN_ID, 0, message, e));
    }

    /**
     * Logs the given exception as an error.
     *
     * @param e
     *            an exception
     */
    public static void log(final Exception e) {
        log(IStatus.ERROR, "Encountered an unexpected exception.", e);
    }

    public static void logInfo(final String msg) {
        log(IStatus.INFO, msg, null);
    }

    public static void logError(final String msg, final Exception e) {
        log(IStatus.ERROR, msg, e);
    }

    public static void logWarning(final String msg, final Exception e) {
        log(IStatus.WARNING, msg, e);
    }

    /**
     * A null message becomes an empty string before the Status is built; the warning and info
     * variants below do the same.
     */
    public static IStatus createErrorStatus(String msg, final Exception e) {
        if (msg == null) {
            msg = "";
        }
        return new Status(IStatus.ERROR, CloudPlugin.PLUGIN_ID, 0, msg, e);
    }

    public static IStatus createWarningStatus(String msg, final Exception e) {
        if (msg == null) {
            msg = "";
        }

        return new Status(IStatus.WARNING, CloudPlugin.PLUGIN_ID, 0, msg, e);
    }

    public static IStatus createInfoStatus(String msg) {
        if (msg == null) {
            msg = "";
        }

        return new Status(IStatus.INFO, CloudPlugin.PLUGIN_ID, 0, msg, null);
    }

    private static List<ICloudDeploymentListener> deploymentListeners = null;

    /**
     * Returns the list of ICloudDeploymentListeners registered via the
     * extension point
     */
    public synchronized static List<ICloudDeploymentListener> getDeploymentListener() {
        // The list is built once while holding the class lock; later calls return the same list
        // without reading extensions again.
        if (deploymentListeners == null) {
            deploymentListeners = new ArrayList<ICloudDeploymentListener>();
            for (final IConfigurationElement element : PluginUtil.getTopLevelElements(PluginUtil.findExtensions(PLUGIN_ID, EXTENSION_POINT_ID))) {
                // The contributing bundle's name is passed to instantiate along with the class
                // name.
                final String bundleId = element.getContributor().getName();
                if (element.getName().equals(EL_LISTENER)) {
                    // Any InvalidExtensionException from reading the class attribute or creating
                    // the handler skips that contribution and logs it.
                    try {
                        final String className = PluginUtil.findRequiredAttribute(element, ATTR_CLASS);
                        final ICloudDeploymentListener handler = (ICloudDeploymentListener) PluginUtil.instantiate(bundleId, className, ICloudDeploymentListener.class);
                        deploymentListeners.add(handler);
                    } catch (final PluginUtil.InvalidExtensionException e) {
                        logError("Could not load deployment listener contributed by " + bundleId, e);
                    }
                }
            }
        }
        return deploymentListeners;
    }
}
