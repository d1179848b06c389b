/*
 * Backs an in-memory log view model for one server. Nothing is persisted, and the filter text
 * lives in a field. The log list is read from ServiceInstanceLogModelFactory.serverAppLogCache,
 * keyed by the server. When the cache has no entry, a background Job fetches the application logs
 * through the runtime's NuviaQ deployer and stores them in the cache. The Job then asks the model
 * element, on the UI thread, to refresh; that refresh reads the list again, this time from the
 * filled cache. Each log entry is a string map wrapped in a LogResource, whose read-only bindings
 * pull fields by key.
 */
package oracle.eclipse.tools.cloud.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.server.internal.INuviaqDeployer;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudServer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.LayeredListPropertyBinding;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;

class ApplicationLogModelResource extends Resource {

	/**
	 * The server whose logs and name this resource exposes; it is also the key into the shared log
	 * cache.
	 */
	private IServer server = null;
	/**
	 * Held only in memory and applied by filterJobList on every list read; null or blank means no
	 * filtering.
	 */
	private String filterText = null;

	public ApplicationLogModelResource(IServer newServer) {
		super(null);
		this.server = newServer;
	}

	/**
	 * Nothing to store, since the model is rebuilt from the server and the log cache.
	 */
	@Override
	public void save() throws ResourceStoreException {
	}

	/**
	 * Properties are matched by definition identity; any property other than these three gets no
	 * binding.
	 */
	@Override
	protected PropertyBinding createBinding(final Property property) {
		PropertyDef p = property.definition();
		if (p == IServiceInstanceLogModel.PROP_LOGS) {
			// The app logs
			return createLogList(property);
		} else if (p == IServiceInstanceLogModel.PROP_FILTER_TEXT) {
			// The text entered in the filter capture box
			return new ValuePropertyBinding() {
				@Override
				public void write(String value) {
					filterText = value;
				}
				@Override
				public String read() {
					return filterText;
				}
			};
		} else if (p == IServiceInstanceLogModel.PROP_SERVER_ID) {
			// The server name, read-only
			return new ValuePropertyBinding() {
				// The name comes from the IServer, so writes are ignored.
				@Override
				public void write(String value) {
				}
				@Override
				public String read() {
					return server.getName();
				}
			};
		}
		return null;
	}

	private PropertyBinding createLogList(final Property property) {
		return new LayeredListPropertyBinding() {
			@Override
			protected List<?> readUnderlyingList() {
				// A stopped server shows an empty list, and no fetch is started.
				if(server.getServerState() == IServer.STATE_STOPPED) {
					return new ArrayList<>();
				}
				// A null adapter means this is not an Oracle Cloud server, and the method falls
				// through to an empty list.
				OracleCloudServer wlsServer = (OracleCloudServer) server.loadAdapter(OracleCloudServer.class, new NullProgressMonitor());
				if (wlsServer != null) {
					// The cache lookup and the decision to start a load are made while holding the
					// cache's monitor.
					synchronized (ServiceInstanceLogModelFactory.serverAppLogCache) {
						List logList = ServiceInstanceLogModelFactory.serverAppLogCache.get(server);
						// On a cache miss a load is scheduled and an empty list is returned for
						// now; the refresh posted by the job causes a second read that finds the
						// cached list.
						if(logList == null) {
							// Starting a Job to load the logs
							Job job = new Job("Loading application log") {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										IRuntime rt = server.getRuntime();
										if (rt != null) {
											OracleCloudRuntime crt = (OracleCloudRuntime) rt.loadAdapter(OracleCloudRuntime.class, null);
											INuviaqDeployer deployer = crt.getNuviaqDeployer();
											List list = deployer.listApplicationLogs();
											// Stored under the same server key that
											// readUnderlyingList looks up, so the next read hits
											// the cache.
											ServiceInstanceLogModelFactory.serverAppLogCache.put(server, list);
											final IServiceInstanceLogModel modeElement = (IServiceInstanceLogModel) property.element();
											// refresh the viewer on the UI thread
											Display.getDefault().asyncExec(new Runnable() {
												@Override
												public void run() {
													if (modeElement.disposed()) {
														return;
													}
													modeElement.refresh();
												}
											});
										}
									} catch (Exception e1) {
										CloudPlugin.log(e1);
									}
									// Errors are only logged above, and the job returns an OK
									// status in every case.
									return StatusBridge.create(org.eclipse.sapphire.modeling.Status.createOkStatus());
								}
							};
							job.schedule();
						} 
						else {
							return filterJobList(logList);
						}
					}
				}
				return new ArrayList<>();	
			}
			
			// Keeps an entry when any of its values contains the filter text, ignoring case; for
			// example, the filter "err" keeps a map whose level is "ERROR". Matches are wrapped
			// unmodifiable, and with no filter the cached list itself is returned.
			private List<Map<String, String>> filterJobList(List<Map<String, String>> jobList) {
				if(filterText != null && filterText.trim().length() > 0) {
					List<Map<String, String>> filteredJobList = new ArrayList<>();
					for(Map<String, String> jobLog: jobList) {
						for(String val: jobLog.values()) {
							// if we hit a match, add it
							if((val != null) && (val.toLowerCase().contains(filterText.toLowerCase()))) {
								filteredJobList.add(Collections.unmodifiableMap(jobLog));
								// Stops at the first matching value, so each entry is added at
								// most once.
								break;
							}
						}
					}
					return filteredJobList;
				}
				return jobList;
			}

			// Log entries cannot be removed from the view, so this does nothing.
			@Override
			public void remove(Resource resource) {
			}

			@Override
			protected Resource resource(Object obj) {
				Map<String, String> map = (Map<String, String>) obj;
				return new LogResource(ApplicationLogModelResource.this, map);
			}

			@Override
			public ElementType type(Resource obj) {
				return IServiceInstanceLogEntry.TYPE;
			}
		};
	}

	/**
	 * Adapts one log map to IServiceInstanceLogEntry. Each property reads the map key named after
	 * it (level, timestamp, severity, message or details), writes are ignored, and a missing key
	 * reads as null.
	 */
	static class LogResource extends Resource {
		
		Map<String, String> map = null;

		public LogResource(Resource parent, Map<String, String> map) {
			super(parent);
			this.map = map;
		}
		
		@Override
		protected PropertyBinding createBinding(Property property) {
			PropertyDef p = property.definition();
			if (p == IServiceInstanceLogEntry.PROP_LEVEL ) {
				return new ValuePropertyBinding() {
					@Override
					public String read() {
						return map.get("level");
					}
					@Override
					public void write(String value) {
					}
				};
			}
			else if (p == IServiceInstanceLogEntry.PROP_TIMESTAMP ) {
				return new ValuePropertyBinding() {
					@Override
					public String read() {
						return map.get("timestamp");
					}
					@Override
					public void write(String value) {
					}
				};
			}
			else if (p == IServiceInstanceLogEntry.PROP_SEVERITY ) {
				return new ValuePropertyBinding() {
					@Override
					public String read() {
						return map.get("severity");
					}
					@Override
					public void write(String value) {
					}
				};
			}
			else if (p == IServiceInstanceLogEntry.PROP_MESSAGE ) {
				return new ValuePropertyBinding() {
					@Override
					public String read() {
						return map.get("message");
					}
					@Override
					public void write(String value) {
					}
				};
			}
			else if (p == IServiceInstanceLogEntry.PROP_DETAILS ) {
				return new ValuePropertyBinding() {
					@Override
					public String read() {
						String details = map.get("details");
						return details;
					}
					@Override
					public void write(String value) {
					}
				};
			}
			return null;
		}
	}
}
