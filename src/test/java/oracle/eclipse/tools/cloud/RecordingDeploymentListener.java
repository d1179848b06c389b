package oracle.eclipse.tools.cloud;

import org.eclipse.debug.core.model.RuntimeProcess;

/** A deployment listener that the test bundle contributes, as another plug-in would. */
public class RecordingDeploymentListener implements ICloudDeploymentListener {

    @Override
    public void captureProcessOutput(final String title, final RuntimeProcess deployProcess) {
    }

    @Override
    public void revealWhitelistProblemView() {
    }
}
