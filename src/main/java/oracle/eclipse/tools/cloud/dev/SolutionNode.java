/*
 * Node for a project file in a Git clone that does not map to a workspace project. It pairs the
 * EGit ProjectRecord with the ProjectSolutions it came from, and the CloudProject is reached
 * through that ProjectSolutions.
 */
package oracle.eclipse.tools.cloud.dev;

import org.eclipse.egit.ui.internal.clone.ProjectRecord;

public class SolutionNode {
	private ProjectSolutions cloudProjSolution = null;
	private ProjectRecord projRec = null;	

	public SolutionNode(ProjectSolutions cloudProj, 
			ProjectRecord projRec) {
		this.cloudProjSolution = cloudProj;
		this.projRec = projRec;
	}
	
	public CloudProject getCloudProj() {
		return cloudProjSolution.getCloudProject();
	}
	
	public ProjectSolutions getCloudProjSolution() {
		return cloudProjSolution;
	}
	public ProjectRecord getProjRec() {
		return projRec;
	}
}
