/*
 * Part of the stand-in for the Java Cloud Service SDK bundle oracle.eclipse.tools.cloud.java.sdk.
 * The plug-in finds whitelist.jar in that bundle's root folder through FileLocator.toFileURL on
 * "/", which only gives a folder holding the bundle's files for a bundle installed from a
 * location; a bundle that Atomos makes from a classpath entry gets an empty folder. So this
 * classpath bundle, started with the framework, writes the SDK bundle (sdk-bundle/: its manifest
 * and whitelist.jar) to its data folder and installs and starts it from there; the SDK bundle stops
 * with the framework.
 */
package oracle.eclipse.tools.cloud.java.sdk.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public final class SdkBundleInstaller implements BundleActivator {

    private static final String SDK_BUNDLE_ID = "oracle.eclipse.tools.cloud.java.sdk";

    private static final String[] FILES = { "META-INF/MANIFEST.MF", "whitelist.jar" };

    @Override
    public void start(final BundleContext context) throws Exception {
        final File folder = context.getDataFile(SDK_BUNDLE_ID);
        final String location = "reference:" + folder.toURI();
        Bundle sdk = context.getBundle(location);
        if (sdk == null) {
            for (final String name : FILES) {
                final URL entry = context.getBundle().getEntry("sdk-bundle/" + name);
                if (entry == null) {
                    throw new IOException("Missing sdk-bundle/" + name + " in " + context.getBundle().getSymbolicName());
                }
                final File target = new File(folder, name);
                target.getParentFile().mkdirs();
                try (InputStream in = entry.openStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            sdk = context.installBundle(location);
        }
        sdk.start();
    }

    /** Nothing: the SDK bundle stops with the framework. */
    @Override
    public void stop(final BundleContext context) {
    }
}
