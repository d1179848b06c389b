/*
 * Callback for cloud deployments: it can capture a deployment process's output under a title and
 * bring the whitelist problem view forward.
 */
package oracle.eclipse.tools.cloud;

import java.io.IOException;

import org.eclipse.debug.core.model.RuntimeProcess;

public interface ICloudDeploymentListener
{
    /**
     * Capture the process output with the given title.
     * 
     * @param title the given title.
     * @param deployProcess the container of the process to capture.
     * @throws IOException
     */
    void captureProcessOutput( String title, RuntimeProcess deployProcess ) throws IOException;
    
    void revealWhitelistProblemView();
}
