/*
 * A workspace job that edits a newly added project's deployment descriptor through three
 * DeploymentDescriptorProblemQuickFixer calls, always run in this order: unique cookie path,
 * verbose, then login config.
 */
package oracle.eclipse.tools.whitelist;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.sapphire.modeling.ResourceStoreException;

class WhitelistBuilder$8$1 extends WorkspaceJob {

	private final IProject newProject;

	WhitelistBuilder$8$1(String name, IProject newProject) {
		super(name);
		this.newProject = newProject;
	}

	public IStatus runInWorkspace(IProgressMonitor monitor)
			throws CoreException {
		try {
			DeploymentDescriptorProblemQuickFixer
					.addUniqueCookiePath(this.newProject);
			DeploymentDescriptorProblemQuickFixer.addVerbose(this.newProject);
			DeploymentDescriptorProblemQuickFixer
					.addLoginConfig(this.newProject);
		} catch (ResourceStoreException e) {
			// If any of the three calls throws ResourceStoreException, the calls after it are
			// skipped and the job ends with a warning status rather than throwing.
			return CloudPlugin
					.createWarningStatus(
							"Failed to update weblogic.xml with unique cookie path",
							e);
		}
		return Status.OK_STATUS;
	}
}
