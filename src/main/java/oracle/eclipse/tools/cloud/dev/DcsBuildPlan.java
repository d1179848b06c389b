/*
 * Pairs a build plan with the build service it belongs to, and owns the fetcher for that plan's
 * build history.
 */
package oracle.eclipse.tools.cloud.dev;

import org.eclipse.mylyn.builds.core.IBuildPlan;

public class DcsBuildPlan {
	
	
	BuildService buildSvc;
	IBuildPlan plan;
	/**
	 * Created during field initialization, before the constructor assigns plan; DcsBuilds reads
	 * the plan only when it fetches, so it sees the assigned value.
	 */
	DcsBuilds dcsBuilds = new DcsBuilds(this);
	
	DcsBuildPlan(BuildService buildSvc, IBuildPlan plan) {
		this.plan=plan;
		this.buildSvc=buildSvc;
	}
	
	public BuildService buildSvc() {return buildSvc;}
	public IBuildPlan plan() {return plan;}
	
	public DcsBuilds dcsBuilds() {return dcsBuilds;}
	
	
	 @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        // The hash mixes the service and the plan's label with prime 31, and a null field contributes
	        // 0.
	        result = prime * result + ((buildSvc == null) ? 0 : buildSvc.hashCode());
	        result = prime * result + ((plan == null) ? 0 : java.util.Objects.hashCode(plan.getLabel()));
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
	        DcsBuildPlan other = (DcsBuildPlan) obj;
	        if (buildSvc == null) {
	            if (other.buildSvc != null)
	                return false;
	        }
	        else if (!buildSvc.equals(other.buildSvc))
	            return false;
	        if (plan == null) {
	            if (other.plan != null)
	                return false;
	        }
	        else if (!plan.getLabel().equals(other.plan.getLabel()))
	            return false;
	        return true;
	    }
	

}
