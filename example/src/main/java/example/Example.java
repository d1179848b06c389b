/*
 * Starts an embedded host, then prints whether the cloud plug-in is active, its state location and
 * the class name of each registered deployment listener, before stopping the host.
 */
package example;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.ICloudDeploymentListener;

import eclipse.host.EclipseHost;

/** Boots the host, starts the plug-in and shows what it found. */
public final class Example {

    public static void main(final String[] args) throws Exception {
        final EclipseHost host = EclipseHost.start();
        System.out.println("Plug-in started: " + (CloudPlugin.getDefault() != null));
        System.out.println("State location: " + CloudPlugin.state());
        System.out.println("Deployment listeners: " + CloudPlugin.getDeploymentListener().size());
        for (final ICloudDeploymentListener listener : CloudPlugin.getDeploymentListener()) {
            System.out.println("  " + listener.getClass().getName());
        }
        host.stop();
        // System.exit ends the JVM even if threads started by the host are still running after
        // stop.
        System.exit(0);
    }
}
