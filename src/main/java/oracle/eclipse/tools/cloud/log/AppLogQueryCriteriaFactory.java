package oracle.eclipse.tools.cloud.log;

import java.io.File;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.core.resources.IFile;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.workspace.WorkspaceFileResourceStore;

/**
 * Factory for retrieving an IAppLogQueryCriteria instance 
 * for an Oracle Cloud runtime.
 *
 */
public class AppLogQueryCriteriaFactory {

	private static ICloudAppLogQueryCriteria cloudAppLogQueryCriteria = null;

	/**
	 * Get the IAppLogQueryCriteria instance for the given OracleCloudRuntime,
	 * creating and saving a new one if none exists yet.
	 * @param runtime
	 * @return
	 */
	public static IAppLogQueryCriteria getInstance(OracleCloudRuntime runtime) {
		IAppLogQueryCriteria appLogQueryCriteria = null;
		File stateLoc = CloudPlugin.state().toFile();
		try {
			String runtimeId = runtime.getRuntime().getId();
			File criteriaFile = new File(stateLoc, "cloud-apps-log-query-criteria.xml");
			// get the cloud app criteria from the local file system
			if(cloudAppLogQueryCriteria == null) {
				cloudAppLogQueryCriteria = load(criteriaFile);
			}
			// check for a criteria match and return if found
			for(IAppLogQueryCriteria criteria : cloudAppLogQueryCriteria.getCriteria()) {
				if(criteria.getRuntimeId().content().equals(runtime.getRuntime().getId())) {
					return criteria;
				}
			}
			// if no criteria match is found, create a criteria item
			// and save it persistently
			appLogQueryCriteria = createAppLogQueryCriteria(cloudAppLogQueryCriteria, runtimeId);
			cloudAppLogQueryCriteria.resource().save();
		} catch (ResourceStoreException e) {
			CloudPlugin.log(e);
		}
		return appLogQueryCriteria;
	}

	private static IAppLogQueryCriteria createAppLogQueryCriteria(ICloudAppLogQueryCriteria cloudAppLogQueryCriteria, String id) {
		IAppLogQueryCriteria appLogQueryCriteria = cloudAppLogQueryCriteria.getCriteria().insert();
		appLogQueryCriteria.setRuntimeId(id);
		appLogQueryCriteria.setLimit(100);
		// set a default severity list
		ISeverityEnumItem severity = appLogQueryCriteria.getSeverities().insert();
		severity.setItem(Severity.WARNING);
		severity = appLogQueryCriteria.getSeverities().insert();
		severity.setItem(Severity.ERROR);
		severity = appLogQueryCriteria.getSeverities().insert();
		severity.setItem(Severity.INCIDENT_ERROR);
		return appLogQueryCriteria;
	}

	/**
	 * Load an ICloudAppLogQueryCriteria instance from a local file.
	 * @param file
	 * @return
	 * @throws ResourceStoreException
	 */
	public static ICloudAppLogQueryCriteria load(File file) throws ResourceStoreException {
		return load(new XmlResourceStore(file));
	}

	/**
	 * Load an ICloudAppLogQueryCriteria instance from a workspace file.
	 * @param file
	 * @return
	 * @throws ResourceStoreException
	 */
	public static ICloudAppLogQueryCriteria load(IFile file) throws ResourceStoreException {
		return load(new XmlResourceStore(new WorkspaceFileResourceStore(file)));
	}

	/**
	 * Load an ICloudAppLogQueryCriteria instance from an XML resource store.
	 * @param resourceStore
	 * @return ICloudAppLogQueryCriteria instance represented by the XML resource store
	 */
	public static ICloudAppLogQueryCriteria load(XmlResourceStore resourceStore) {
		ICloudAppLogQueryCriteria root = ICloudAppLogQueryCriteria.TYPE.instantiate(new RootXmlResource(resourceStore));
		return root;
	}
}
