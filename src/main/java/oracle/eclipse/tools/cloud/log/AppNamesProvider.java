/*
 * Supplies the choices for an application-name field. It reads the runtime ID from the enclosing
 * IAppLogQueryCriteria and finds each registered server runtime with that ID. It then asks that
 * runtime's NuviaQ deployer for its applications and adds every key of the returned map as a
 * choice.
 */
package oracle.eclipse.tools.cloud.log;

import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public class AppNamesProvider extends PossibleValuesService {

	@Override
	protected void compute(Set<String> values) {
		IAppLogQueryCriteria criteria = context(IAppLogQueryCriteria.class);
		String runtimeId = criteria.getRuntimeId().content();
		// get the runtime for the specified ID
		for (IRuntime rt : ServerCore.getRuntimes()) {
			// IDs are compared with equals, so a null runtime ID in the criteria matches no
			// runtime; a failure is logged and keeps any names already added.
			if(rt.getId().equals(runtimeId)) {
				try {
					// use the NuviaQ client to list applications and get app names
					OracleCloudRuntime crt = (OracleCloudRuntime)rt.loadAdapter(OracleCloudRuntime.class, null);
					INuviaqDeployer deployer = crt.getNuviaqDeployer();
					
					Map<String, String> modules = deployer.listApplications();
					for(String name: modules.keySet()) {
						values.add(name);
					}
				} 
				catch(Exception e) {
					CloudPlugin.log(e);
				}
			}
		}
	}
}
