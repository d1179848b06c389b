/*
 * Listens for workspace resource changes. For each project newly added under the changed root, it
 * schedules a WhitelistBuilderClosure8x1 job, but only when the project targets a cloud runtime and is a
 * dynamic web project.
 */
package oracle.eclipse.tools.whitelist;

import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.WorkspaceJob;

class WhitelistBuilderClosure8 implements IResourceChangeListener {
	public void resourceChanged(IResourceChangeEvent event) {
		// Events whose type is not 1 are ignored, and an event with a null delta does nothing.
		if (event.getType() != 1) {
			return;
		}
		IResourceDelta delta = event.getDelta();
		if (delta != null) {
			// Only direct children of the root delta flagged ADDED are checked, and only those
			// that are projects pass the instanceof test.
			for (IResourceDelta newProj : delta
					.getAffectedChildren(IResourceDelta.ADDED)) {
				if (newProj.getResource() instanceof IProject) {
					final IProject newProject = (IProject) newProj
							.getResource();
					if (OracleCloudTools.isTargetToCloudRuntime(newProject)
							&& WtpProjectUtil.isDynamicWebProject(newProject)) {
						WorkspaceJob quickFix = new WhitelistBuilderClosure8x1(this, "",
								newProject);
						// The descriptor edits are not done inside the listener; the job is
						// scheduled to start after a 1000 ms delay.
						quickFix.schedule(1000L);
					}
				}
			}
			return;
		}
	}
}
