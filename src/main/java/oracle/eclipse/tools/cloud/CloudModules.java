/*
 * Lists the applications known to the runtime's deployer that the linked server does not already
 * hold as modules, and wraps each as a CloudJavaEEModule tied to that server. read is the
 * RemoteData hook that produces this list. The server and its behaviour adapter are both reached
 * through the runtime.
 */
package oracle.eclipse.tools.cloud;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudServerBehaviour;
import oracle.eclipse.tools.cloud.server.modules.CloudJavaEEModule;

import org.eclipse.sapphire.util.ListFactory;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.DeletedModule;

public final class CloudModules extends RemoteData<List<Object>> {

	private final OracleCloudRuntime runtime;

	public CloudModules(final OracleCloudRuntime runtime) {
		super("published modules");
		this.runtime = runtime;
	}

	@Override
	protected List<Object> read() throws Exception {
		final ListFactory<Object> list = ListFactory.start();

		final INuviaqDeployer deployer = this.runtime.getNuviaqDeployer();
		final Map<String, String> modules = deployer.listApplications();
		final IServer server = server();
		final Set<String> modulesOnServer = new HashSet<String>();
		// Only names of live modules are collected, so an application whose name matches only a
		// deleted module is still listed.
		for (final IModule m : server.getModules()) {
			if (!(m instanceof DeletedModule)) {
				modulesOnServer.add(m.getName());
			}
		}
		for (final Map.Entry<String, String> entry : modules.entrySet()) {
			final String name = entry.getKey();

			if (modulesOnServer.contains(name)) {
				continue;
			}

			// The map key is the application name and its value becomes the module's second
			// argument. For example, deployer entries a and b with server module a yield one
			// module, for b.
			final CloudJavaEEModule m = new CloudJavaEEModule(name,
					entry.getValue(), server);

			list.add(m);
		}

		return list.result();
	}

	public OracleCloudServerBehaviour getOracleCloudServerBehaviour() {
		return (OracleCloudServerBehaviour) server().loadAdapter(
				OracleCloudServerBehaviour.class, null);
	}

	public IServer server() {
		return this.runtime.server();
	}

}
