/*
 * Holds the JFR recordings of one instance and, through its inner Fetcher, loads them from the
 * remote service. Fetcher.read() resolves the client from the connection of the service that owns
 * the instance's application, then runs a job that requests the instance URL plus "/recordings",
 * tags each returned Recording with the instance, and blocks until the job finishes. As with
 * InstanceLogs, the no-argument constructor leaves instance null, so an instance must be set
 * before read() runs.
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

public class JfrRecordings {
	public class Fetcher extends RemoteData<List<Object>> {
		/**
		 * True only while a read() waits on its job; an overlapping call skips the fetch and
		 * returns an empty list.
		 */
		boolean running=false;
		private JfrRecordings jfr =null;
		public Fetcher(JfrRecordings jfr) {
			super("JFR Fetcher");
			this.jfr = jfr;
		}

		@Override
		protected List<Object> read() throws Exception {
			Application app = instance.getApplication();
			// Depends on the application's parent having been set to a service descriptor, as
			// ApplicationsFetcher.read() does.
			ApaasServiceDesc appSvc = (ApaasServiceDesc)app.getParent();
			CloudConnection conn = appSvc.connection();
			
			final ApaasServiceClient client = new ApaasServiceClient(conn);
			final String url = instance.getInstanceURL()+"/recordings";
			final List<Object> ret = new ArrayList<Object>();
			if (!running) {
				running = true;
				try {
					Job fetching = new Job("Fetching JFR Recordings") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							monitor.beginTask("Fetching JFR Recordings", 1000);
							// The client returns its own JfrRecordings object; only its recordings
							// list is copied out, each tagged with this instance.
							JfrRecordings recordings = client.getInstanceRecording(url,monitor);
							if (recordings != null && recordings.getRecordings() != null) {
								for(Recording r: recordings.getRecordings()) {
									r.setInstance(instance);
									ret.add(r);
								}
							}
							return Status.OK_STATUS;
						}
					};
					fetching.schedule();
					// Waits for the job so ret is complete before it is returned.
					fetching.join();
				}finally {
					// Cleared even when join() throws, so later reads are not blocked.
					running =false;
				}
			}
			return ret;
		}
		
		public JfrRecordings getJfrRecordings() {
			return jfr;
		}
	}

	/**
	 * Each object gets its own fetcher, created before either constructor body runs.
	 */
	public Fetcher fetcher = new Fetcher(this);
	
	private Instance instance = null;
	private String instanceName;
	private List<Recording> recordings;

	public JfrRecordings(){}
	
	public JfrRecordings(Instance inst) {
		super();
		this.instance = inst;
	}
	
	public Instance getInstance() {
		return instance;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public List<Recording> getRecordings() {
		return recordings;
	}
	public void setRecordings(List<Recording> recordings) {
		this.recordings = recordings;
	}
	

}
