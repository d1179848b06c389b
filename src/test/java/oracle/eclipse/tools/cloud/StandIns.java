package oracle.eclipse.tools.cloud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import cloud.stubs.tas.TasServer;

/** What the tests share: a connection through the TAS stand-in, the settings of Swift, waiting for a background job, and the user's answers. */
public final class StandIns {

    private StandIns() {
    }

    /** A new connection of a user of the domain, whose services the TAS stand-in lists, as the profile form fills it. */
    public static CloudConnection connect(final TasServer tas, final String domain, final String user, final String password, final String name) {
        tas.addUser(domain, user, password);
        final CloudConnection connection = OracleCloudTools.connect();
        final ICloudProfile profile = connection.profile();
        profile.setConnectionName(name);
        profile.setIdentityDomain(domain);
        profile.setUser(user);
        profile.setPassword(password);
        profile.setTasUrl(tas.url(domain));
        return connection;
    }

    /** The settings of Swift (stubs/storage/swift-setup.sh): swift.properties in the folder named by SWIFT_STATE, by default /var/lib/stub-swift. */
    public static Properties swift() throws IOException {
        final Properties swift = new Properties();
        try (InputStream in = new FileInputStream(System.getenv().getOrDefault("SWIFT_STATE", "/var/lib/stub-swift") + "/swift.properties")) {
            swift.load(in);
        }
        return swift;
    }

    /** Waits up to 30 seconds for the condition, which a job of the plug-in meets in the background. */
    public static void waitFor(final Callable<Boolean> condition, final String what) throws Exception {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    /**
     * Answers each message dialog that the host's display shows, as the user would: with its default button when ok, else by
     * closing it; until the condition on the texts of those answered holds, which it gives.
     */
    public static List<String> answerDialogs(final Predicate<List<String>> until, final boolean ok) throws Exception {
        final Display display = Display.getDefault();
        final List<String> asked = new ArrayList<>();
        waitFor(() -> {
            display.syncExec(() -> {
                for (Shell dialog : display.getShells()) {
                    if (dialog.isVisible() && dialog.getData() instanceof MessageDialog) {
                        asked.add(labels(dialog));
                        if (ok) {
                            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        } else {
                            dialog.close();
                        }
                    }
                }
            });
            return until.test(asked);
        }, "the dialogs " + asked);
        return asked;
    }

    private static String labels(final Control c) {
        String text = c instanceof Label ? ((Label) c).getText() : "";
        for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
            text += labels(child);
        }
        return text;
    }
}
