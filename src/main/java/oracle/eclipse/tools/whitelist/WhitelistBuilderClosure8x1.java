package oracle.eclipse.tools.whitelist;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.sapphire.modeling.ResourceStoreException;

/**
 * Workspace job that adds the cookie path, verbose and login-config entries to the new project's
 * deployment descriptor.
 */
class WhitelistBuilderClosure8x1 extends WorkspaceJob {

	final WhitelistBuilderClosure8 outer;
	private final IProject newProject;

	WhitelistBuilderClosure8x1(WhitelistBuilderClosure8 outer, String name, IProject newProject) {
		super(name);
		this.outer = outer;
		this.newProject = newProject;
	}

	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException{

		// The three updates run in order; if one throws, the later ones are skipped and the
		// earlier ones stay applied.
		try {
			DeploymentDescriptorProblemQuickFixer.addUniqueCookiePath(this.newProject);
			DeploymentDescriptorProblemQuickFixer.addVerbose(this.newProject);
			DeploymentDescriptorProblemQuickFixer.addLoginConfig(this.newProject);
		} catch (ResourceStoreException e) {
			// A store failure is reported as a warning status rather than thrown, so the job
			// finishes without an error status.
			return CloudPlugin.createWarningStatus("Failed to update weblogic.xml with unique cookie path", e);
		}

		return Status.OK_STATUS;

	}
}
