/*
 * Represents one project on a cloud profile, with its activation and membership flags, its remote
 * git URLs loaded on demand, and its set of project services. Two CloudProjects are equal when
 * their DevServiceDesc and project name match; the profile is ignored. testAttribute lets action
 * filters check the "isActivated" attribute. The static canSupport checks whether a workspace
 * project meets this code's Java EE and Java 1.6 rules.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.profile.domain.project.Project;

import java.util.List;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.ActivationStateFilter;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IActionFilter;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class CloudProject implements IActionFilter, ActivationStateFilter {
    
    /**
     * Set after construction, and part of equals and hashCode, so changing it while the object is
     * in a hash collection changes its hash.
     */
    DevServiceDesc devServiceDesc = null;
	ICloudProfile profile = null;
	Project project = null;
	/**
	 * Created with this project, so the services can reach their owning CloudProject.
	 */
	CloudProjectServices cloudProjectServices = new CloudProjectServices(this);
	
	/**
	 * Null until the first getRemoteGitUrls call.
	 */
	List<String> remoteGitUrls = null;
    boolean isActivated = false;
    boolean isMember = false;

	public CloudProject(ICloudProfile profile, Project proj) {
		this.profile = profile;
		this.project = proj;
	}
	
	public String name() {
		return project.getName();
	}
	
	public boolean isActivated() {
	    return isActivated;
	}
	
	public void setActivated(boolean val) {
	    isActivated = val;
	}
	
	@Override
	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof CloudProject) {
			if (name.equals("isActivated")){
			    // Boolean.valueOf returns true only for "true", ignoring case; any other value
			    // matches a project that is not activated. Any other attribute name returns false.
			    Boolean isActivated = Boolean.valueOf(value);
				if (isActivated) {
					return isActivated();
				}
				return !isActivated();
			}
		}
		return false;
	}
	
	public ICloudProfile getProfile () {
		return this.profile;
	}
	
	public Project getProject(){
		return this.project;
	}

	public CloudProjectServices projectServices() {
		return cloudProjectServices;
	}
	
	public List<String> getRemoteGitUrls () {
		if (remoteGitUrls == null){
			// Fetched with the current devServiceDesc and project identifier; a null result is
			// fetched again on the next call.
			remoteGitUrls = DevCloudCore.getGitUrls(devServiceDesc, getProject().getIdentifier());
		}
		
		return remoteGitUrls;
	}
	
	/**
	 * Returns OK for any object that is not an IProject. For an IProject, no component gives
	 * CANCEL_STATUS. A module that is not an EAR fails if an EAR references it, telling the user
	 * to use the parent, or else if its own Java facet is above 1.6. Then every referenced project
	 * must also be Java 1.6 or lower. An EAR skips its own facet check but its referenced projects
	 * are still checked.
	 */
	public static IStatus canSupport(Object obj){
	    if (obj instanceof org.eclipse.core.resources.IProject){
    		IProject project = (IProject) obj;
    		//If there is no component associated with this IProject, then select is not enabled.
    		if (ComponentCore.createComponent(project) == null)
    			return Status.CANCEL_STATUS;
    		//only support project which facet version of java is less than or equal to 1.6
    		if (!WtpProjectUtil.isEarProject(project)){
    			IProject earProj = WtpProjectUtil.findReferencingEarProject(project);
    			if (earProj != null){
    				IStatus ret = CloudPlugin.createErrorStatus("Project selected is a child module in JavaEE project. Please rerun the wizard on parent project: " + earProj.getName(), null);
    				return ret;
    			}else{
    				if (!isJavaFacetVersionSupported(project)){
        				IStatus ret = CloudPlugin.createErrorStatus("Oracle Developer Cloud Service only supports JaveEE project with Java version 1.6 or lower.", null);
        				return ret;
        			}
    			}
    		}
    		List<IProject> projList = WtpProjectUtil.findReferencedProjects(project);
    		
    		for (IProject proj: projList){
    			if (!isJavaFacetVersionSupported(proj)){
    				IStatus ret = CloudPlugin.createErrorStatus("Oracle Developer Cloud Service only supports project with Java version 1.6 or lower.", null);
    				return ret;
    			}
    		}
    		
    		return Status.OK_STATUS;
	    }else{
	        return Status.OK_STATUS;
	    }
	}
	
	public static boolean isJavaFacetVersionSupported(IProject proj){
		// Reads the version of the "jst.java" facet; it is null when the project has none.
		IProjectFacetVersion fv = FacetedProjectUtilities.getProjectFacetVersion(proj, "jst.java");
		
		// Versions are compared as text: "1.7".compareTo("1.6") > 0 makes the project unsupported,
		// and "1.5" passes; a project without a Java facet counts as supported.
		if (fv != null && fv.getVersionString().compareTo("1.6") > 0)
			return false;
	
		return true;
	}

	public void setDevServiceDesc(DevServiceDesc devSvcDesc) {
		devServiceDesc = devSvcDesc;
	}
	
	public DevServiceDesc getDevServiceDesc() {
		return devServiceDesc;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null desc contributes -1 rather than 0; the project is hashed by name only, consistent
		// with equals.
		result = prime * result + ((devServiceDesc == null) ? -1 : devServiceDesc.hashCode());
		result = prime * result + ((project == null) ? 0 : project.getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CloudProject other = (CloudProject) obj;
		if (devServiceDesc == null) {
		    if (other.devServiceDesc != null)
		        return false;
		} else if (!devServiceDesc.equals(other.devServiceDesc))
			return false;
		if ( project == null) {
			if (other.project != null)
				return false;
		} else if (!project.getName().equals(other.project.getName()))
			return false;
		return true;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setMember(boolean isMember) {
		// Stored only in this object; nothing here ties it to isActivated.
		this.isMember = isMember;
	}
}
