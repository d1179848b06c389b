/*
 * Stand-in for PluginUtil of the sibling plug-in oracle.eclipse.tools.common: reads Eclipse's real
 * extension registry and loads contributed classes from their contributing bundle.
 */
package oracle.eclipse.tools.common.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class PluginUtil {

    private PluginUtil() {
    }

    public static final class InvalidExtensionException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidExtensionException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    public static List<IExtension> findExtensions(final String pluginId, final String extensionPointId) {
        final List<IExtension> extensions = new ArrayList<IExtension>();
        final IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pluginId, extensionPointId);
        if (point != null) {
            for (final IExtension extension : point.getExtensions()) {
                extensions.add(extension);
            }
        }
        return extensions;
    }

    public static List<IConfigurationElement> getTopLevelElements(final List<IExtension> extensions) {
        final List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
        for (final IExtension extension : extensions) {
            for (final IConfigurationElement element : extension.getConfigurationElements()) {
                elements.add(element);
            }
        }
        return elements;
    }

    public static String findRequiredAttribute(final IConfigurationElement element, final String name) throws InvalidExtensionException {
        final String value = element.getAttribute(name);
        if (value == null || value.trim().length() == 0) {
            throw new InvalidExtensionException("Required attribute " + name + " is missing in " + element.getName() + " of " + element.getContributor().getName(), null);
        }
        return value.trim();
    }

    public static Object instantiate(final String bundleId, final String className, final Class<?> type) throws InvalidExtensionException {
        final Bundle bundle = Platform.getBundle(bundleId);
        if (bundle == null) {
            throw new InvalidExtensionException("Bundle " + bundleId + " is not installed", null);
        }
        try {
            final Class<?> cl = bundle.loadClass(className);
            if (!type.isAssignableFrom(cl)) {
                throw new InvalidExtensionException(className + " is not a " + type.getName(), null);
            }
            return cl.getDeclaredConstructor().newInstance();
        } catch (final InvalidExtensionException e) {
            throw e;
        } catch (final Exception | LinkageError e) {
            throw new InvalidExtensionException("Could not instantiate " + className + " from " + bundleId, e);
        }
    }
}
