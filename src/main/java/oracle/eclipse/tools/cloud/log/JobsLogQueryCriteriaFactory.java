/*
 * Provides one shared jobs log query criteria model, stored as XML in the plugin state folder, and
 * writes defaults the first time. getInstance loads lazily under the class lock, and the load
 * overloads wrap a plain or workspace file in an XML store and instantiate the model type over it.
 */
package oracle.eclipse.tools.cloud.log;

import java.io.File;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.workspace.WorkspaceFileResourceStore;

public class JobsLogQueryCriteriaFactory {
	private static IJobsLogQueryCriteria logQueryCriteria = null;
	
	public synchronized static IJobsLogQueryCriteria getInstance() {
		if(logQueryCriteria == null){
			File stateLoc = CloudPlugin.state().toFile();
			try {
				File file = new File(stateLoc, "cloud-jobs-log-query-criteria.xml");
				logQueryCriteria = JobsLogQueryCriteriaFactory.load(file);
				// Defaults are written only when no file exists yet: a limit of 100 and one item
				// for every Status, so a fresh criteria matches all job states.
				if(!file.exists()){
					logQueryCriteria.setLimit(100);
					for(Status status : Status.values()){
						IStatusEnumItem item = logQueryCriteria.getStatus().insert();
						item.setItem(status);
					}
					logQueryCriteria.resource().save();
				}
			} catch (ResourceStoreException e) {
				// If load failed, the field stays null, so this call returns null and the next
				// call tries again.
				CloudPlugin.log(e);
			}
		}
		return logQueryCriteria;
	}
	public static IJobsLogQueryCriteria load(File file) throws ResourceStoreException {
		final XmlResourceStore resourceStore = new XmlResourceStore(file);
		return load(resourceStore);
	}
	public static IJobsLogQueryCriteria load(IFile file) throws ResourceStoreException {
		final XmlResourceStore resourceStore = new XmlResourceStore(new WorkspaceFileResourceStore(file));
		return load(resourceStore);
	}
	public static IJobsLogQueryCriteria load(final XmlResourceStore resourceStore) {
		return IJobsLogQueryCriteria.TYPE.instantiate(new RootXmlResource(resourceStore));
	}
}
