/*
 * Holds the logs of one instance and, through its inner Fetcher, loads them from the remote
 * service. Fetcher.read() builds a client from the connection of the service that owns the
 * instance's application, runs a job that requests the instance URL plus "/logs", tags each
 * returned Log with the instance, and waits for the job before returning. The no-argument
 * constructor leaves instance null, so setInstance or the other constructor must come before
 * read().
 */
package oracle.eclipse.tools.cloud.apaas;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.profile.ApaasServiceDesc;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class InstanceLogs {

	public class Fetcher extends RemoteData<List<Object>> {
		/**
		 * Blocks re-entry: a read() that starts while another is still waiting returns an empty
		 * list instead of fetching again.
		 */
		private boolean running = false;
		InstanceLogs instanceLogs=null;
		public Fetcher(InstanceLogs instanceLogs) {
			super("Log fetcher");
			this.instanceLogs = instanceLogs;
		}

		@Override
		protected List<Object> read() throws Exception {
			Application app = instance.getApplication();
			// The cast needs the application's parent to be a service descriptor, as
			// ApplicationsFetcher.read() sets it.
			ApaasServiceDesc appSvc = (ApaasServiceDesc)app.getParent();
			CloudConnection conn = appSvc.connection();
			final ApaasServiceClient client = new ApaasServiceClient(conn);
			
			final String url = instance.getInstanceURL()+"/logs";
			final List<Object> ret = new ArrayList<Object>();
			
			
			if (!running) {
				running = true;
				try {
					Job fetching = new Job("Fetching Logs") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							monitor.beginTask("Fetching Logs", 1000);
							InstanceLogs logs = client.getInstanceLogs(url,monitor); 
							if (logs != null && logs.getLogs() != null) {
								for(Log log: logs.getLogs()) {
									log.setInstance(instance);
									// ret is filled on the job's thread and handed back only after
									// join() returns.
									ret.add(log);
								}
							}
							return Status.OK_STATUS;
						}
					};
					fetching.schedule();
					// Without join() the method would return ret before the job had filled it,
					// usually empty.
					fetching.join();
				} finally{
					// Reset in finally so an interrupted join() does not leave every later read()
					// skipping the fetch.
					running = false;
				}
			}
			
			return ret;
		}
		
		
		public Object getInstanceLogs() {
			return instanceLogs;
		}
	}
	
	/**
	 * Built with every object, whichever constructor runs, and bound to this object.
	 */
	public Fetcher fetcher = new Fetcher(this);
	private Instance instance = null;
	private String instanceName;
	private List<Log> logs;
	

	public InstanceLogs() {}
	
	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public List<Log> getLogs() {
		return logs;
	}

	public void setLogs(List<Log> logs) {
		this.logs = logs;
	}

	public InstanceLogs(Instance inst) {
		super();
		this.instance = inst;
	}
	
	public void setInstance(Instance instance) {
		this.instance = instance;
	}
	public Instance getInstance() {
		return instance;
	}
	
}
