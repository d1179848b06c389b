/*
 * Lists the Eclipse projects found in the local clone of one Git repository node, for display
 * under that node. getSolutions locates the clone through DevCloudCore, then scans it inside a
 * modal progress dialog. A project file that maps to a workspace IProject is added as that
 * project. Any other project file is added as a SolutionNode that wraps an EGit ProjectRecord and
 * points back to this object.
 */
package oracle.eclipse.tools.cloud.dev;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.internal.util.ProjectUtil;
import org.eclipse.egit.ui.internal.clone.ProjectRecord;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class ProjectSolutions {
	GitRepoNode gitRepoNode = null;

	public ProjectSolutions(GitRepoNode cloudProj) {
		this.gitRepoNode = cloudProj;
	}

	public GitRepoNode getGitRepoNode() {
		return gitRepoNode;
	}

	public List<Object> getSolutions() {
		List<Object> ret = new ArrayList<Object>();

		File gitDir = DevCloudCore.getLocalGitRoot(gitRepoNode);
		// Scans only when the clone directory exists and can be listed; otherwise an empty list is
		// returned.
		if (gitDir.exists() && gitDir.listFiles() != null) {
			List<Object> projects = getProjectsInGit(gitDir);
			ret.addAll(projects);
		}

		return ret;
	}

	public String toString() {
		return "Eclipse Projects";
	}

	public CloudProject getCloudProject() {
		return gitRepoNode.getCloudProjectService().getCloudProject();
	}

	private List<Object> getProjectsInGit(final File directory) {
		final List<Object> projectRecords = new ArrayList<Object>();
		IRunnableWithProgress prog = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				List<File> files = new ArrayList<File>();
				monitor.worked(10);
				if (directory.isDirectory()) {
					boolean searchNested = false;
					boolean found = ProjectUtil.findProjectFiles(files,
							directory, searchNested, monitor);
					// EGit reports false when no project file was found, and the scan ends with
					// nothing added.
					if (!found)
						return;
					Iterator<File> filesIterator = files.iterator();
					monitor.worked(50);
					monitor.subTask("Scanning projects...");
					while (filesIterator.hasNext()) {
						File file = filesIterator.next();
						IContainer c = ProjectUtil
								.findProjectOrWorkspaceRoot(file);
						// A project file inside an existing workspace project resolves to that
						// IProject, which is added directly. Any other container, such as the
						// workspace root, leads to a SolutionNode built from the file.
						if (c instanceof IProject) {
							projectRecords.add(c);
						} else {
							// Specified by project record
							ProjectRecord pr = new ProjectRecord(file);
							projectRecords.add(new SolutionNode(
									ProjectSolutions.this, pr));
						}
					}

					if (files.isEmpty()) {
						return;
					}
				} else
					monitor.worked(60);
				monitor.done();
			}
		};

		ProgressMonitorDialog pd = new ProgressMonitorDialog(Display
				.getDefault().getActiveShell());
		try {
			// Runs on the calling thread with no cancel button. pd.run returns only after the scan
			// finishes, so projectRecords is complete when returned.
			pd.run(false, false, prog);
		} catch (InvocationTargetException e) {
			// Failures are only printed, and any records gathered before the failure are still
			// returned.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return projectRecords;
	}
}
