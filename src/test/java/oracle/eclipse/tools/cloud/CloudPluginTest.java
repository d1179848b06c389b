/*
 * Checks the plug-in inside a running Eclipse host: its bundle and default instance, a state
 * folder under the workspace metadata, logging to the workspace log, and the loading of
 * contributed deployment listeners.
 */
package oracle.eclipse.tools.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eclipse.host.EclipseHost;

class CloudPluginTest {

    @BeforeAll
    static void boot() throws Exception {
        // Starts the host once, before all tests in the class.
        EclipseHost.start();
    }

    @Test
    void pluginStartsInTheHostWithItsStateAndLog() throws Exception {
        assertSame(Platform.getBundle(CloudPlugin.PLUGIN_ID).adapt(org.osgi.framework.BundleContext.class).getBundle(), CloudPlugin.bundle());
        assertTrue(CloudPlugin.getDefault() != null);
        final File workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        // The state location is expected at .metadata/.plugins/ followed by the plug-in ID, inside
        // the workspace.
        assertEquals(new File(workspace, ".metadata/.plugins/" + CloudPlugin.PLUGIN_ID), CloudPlugin.state().toFile());

        CloudPlugin.log(IStatus.WARNING, "plug-in start test message");
        final String log = new String(Files.readAllBytes(new File(workspace, ".metadata/.log").toPath()));
        // The log file is read back to show that the warning was written to the workspace log.
        assertTrue(log.contains("plug-in start test message"), log);
    }

    @Test
    void contributedDeploymentListenersAreInstantiatedAndMissingClassesSkipped() {
        final List<ICloudDeploymentListener> listeners = CloudPlugin.getDeploymentListener();
        // Exactly one listener is expected, the one the test bundle contributes; the assertSame
        // below shows that the list is built once and then reused.
        assertEquals(1, listeners.size());
        assertTrue(listeners.get(0) instanceof RecordingDeploymentListener);
        assertSame(listeners, CloudPlugin.getDeploymentListener());
    }
}
