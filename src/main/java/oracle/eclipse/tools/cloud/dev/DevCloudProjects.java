/*
 * Loads the cloud projects of one developer service as remote data and persists only each
 * project's activation flag. A fresh read fetches the projects from DevCloudCore and binds each
 * one to the service. On restore, the serializer reads the saved flags, the list is fetched again
 * and the flags are reapplied.
 */
package oracle.eclipse.tools.cloud.dev;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.sapphire.util.ListFactory;

public final class DevCloudProjects extends RemoteData<List<CloudProject>> {
	private DevServiceDesc devSvcDesc;

	private final static class Serializer extends
			RemoteData.Serializer<List<CloudProject>> {

		public String id() {
			DevCloudProjects devCloudProjects = (DevCloudProjects) context();
			String user = devCloudProjects.devSvcDesc.devProfile
					.getUser().content();
			String url = devCloudProjects.devSvcDesc.getRestUrl();
			String id = url + ":" + user;
			return id;
		}

		@Override
		public List<CloudProject> read(InputStream stream) throws Exception {
			DevCloudProjects context = (DevCloudProjects) context();

			ObjectInputStream st = new ObjectInputStream(stream);
			// The stream layout matches write: a count, then that many pairs of project identifier
			// and activation flag.
			int size = st.readInt();
			Map<String, Boolean> activationStates = new HashMap<String, Boolean>();
			for (int i = 0; i < size; ++i) {
				String id = st.readUTF();
				Boolean val = st.readBoolean();
				activationStates.put(id, val);
			}

			// Restoring triggers a full read of the projects instead of rebuilding them from the
			// stream.
			return context.restore(activationStates);

		}

		@Override
		public void write(List<CloudProject> data, OutputStream stream)
				throws Exception {
			ObjectOutputStream st = new ObjectOutputStream(stream);
			st.writeInt(data.size());
			for (Object service : data) {
				if (service instanceof CloudProject) {
					CloudProject cps = (CloudProject) service;
					st.writeUTF(cps.getProject().getIdentifier());
					st.writeBoolean(cps.isActivated());
				}
			}
			st.flush();
		}
	}

	DevCloudProjects(DevServiceDesc devCloudConn) {
		super("Cloud Projects: " + devCloudConn.getName(), new Serializer());
		this.devSvcDesc = devCloudConn;
	}

	public DevServiceDesc devServiceDesc() {
		return devSvcDesc;
	}
	
	public CloudConnection connection() {
		return devSvcDesc.connection();
	}

	@Override
	protected List<CloudProject> read() throws Exception {
		ListFactory<CloudProject> cloudProjList = ListFactory.start();
		List<CloudProject> ret = DevCloudCore.getCloudProjects(devSvcDesc);
		// A null result from the core becomes an empty list.
		if (ret == null) {
			return ListFactory.empty();
		}

		for (CloudProject cp : ret) {
			cp.setDevServiceDesc(devSvcDesc);
			cloudProjList.add(cp);
		}
		return cloudProjList.result();

	}

	public List<CloudProject> restore(Map<String, Boolean> activationStates)
			throws Exception {
		List<CloudProject> list = read();
		for (CloudProject cp : list) {
			String id = cp.getProject().getIdentifier();
			// Projects with no saved entry, such as ones added since the last save, keep their
			// default activation state.
			if (activationStates.containsKey(id)) {
				Boolean isActivated = activationStates.get(id);
				cp.setActivated(isActivated);
			}

		}

		return list;
	}
}
