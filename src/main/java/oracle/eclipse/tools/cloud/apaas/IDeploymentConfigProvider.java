/*
 * Gives callers a deployment configuration file for a given workspace project.
 */
package oracle.eclipse.tools.cloud.apaas;

import java.io.File;

import org.eclipse.core.resources.IProject;

public interface IDeploymentConfigProvider {
	public File getDeploymentConfig(IProject project);
}
