/*
 * Drives the application container service's REST API for the cloud connection given at
 * construction, covering listing, deploying, redeploying, updating, undeploying, starting,
 * stopping, restarting and scaling applications, and fetching instance logs and flight recordings.
 * A deploy first finds the project's built zip, uploads it to the "_eclipse" storage container on
 * a background thread, then POSTs or PUTs an archiveURL pointing at that object. It then polls the
 * URL from the response's Location header until the operation leaves the InProgress state. Each
 * request builds a new HTTP client from the profile's current credentials. A deployment config
 * provider must be set before deploying or redeploying a project. Downloaded logs and recordings
 * are cached under the plugin state folder, and every path is checked to stay inside it.
 */
package oracle.eclipse.tools.cloud.apaas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.model.Key;
import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.common.ApacheHttpClient.ResponseData;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ApaasServiceDesc;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;
import oracle.eclipse.tools.common.util.fileio.ZipUtil;
import oracle.eclipse.tools.util.JavaProjectUtil;
import oracle.eclipse.tools.weblogic.server.internal.util.BrowserLauncher;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;

/**
 * Client for working with Application Container Service (ACCS).
 *
 */
public class ApaasServiceClient {
	/**
	 * Media type passed to doPut in scaleApplication, where the request body is raw JSON rather
	 * than form parameters.
	 */
	public static final String JSON_CONTENT_TYPE = "application/json";

	/**
	 * opStatus value that every polling loop treats as "still running"; any other value, including
	 * a missing one, ends the wait.
	 */
	private static final String OP_STATUS_IN_PROGRESS = "InProgress";
	/**
	 * The only opStatus counted as success by monitorOperationStatus and by the log and recording
	 * polling loops.
	 */
	private static final String OP_STATUS_SUCCEEDED = "Succeeded";
	/**
	 * Application status that makes deployApplication refuse to go on, because a creation with the
	 * same name has not finished.
	 */
	private static final String STATUS_NEW = "New";
	/**
	 * Application status that makes undeployApplication refuse to send a second delete request.
	 */
	private static final String STATUS_DESTROY_PENDING  = "DESTROY_PENDING";

	/**
	 * currentOngoingActivity value that monitorUndeploymentStatus takes to mean the delete is
	 * still running, so it keeps waiting.
	 */
	private static final String ACTIVITY_DELETING = "Deleting Application";

	/**
	 * currentOngoingActivity value that makes monitorUndeploymentStatus abandon the wait, because
	 * the application is still being created.
	 */
	private static final String ACTIVITY_CREATING = "Creating Application";

	/**
	 * currentOngoingActivity value that makes redeployApplication and updateApplication reject a
	 * new redeploy.
	 */
	private static final String ACTIVITY_REDEPLOY_RELEASE = "Deploying Release";
	
	/**
	 * Upper bound on polling rounds. In monitorOperationStatus each round waits about 10 seconds,
	 * so 100 rounds is roughly 1000 seconds (about 16.7 minutes) before it gives up and returns
	 * false.
	 */
	private static final int MAX_RETRY = 100;
	
	/**
	 * Storage container that receives uploaded archives. It is also the prefix of the archiveURL
	 * sent to the service, so the upload and the deploy request must use the same value.
	 */
	private static final String STAGE_FOLDER = "_eclipse";
	
	/**
	 * Folder searched for the zip archive in projects that are not Java projects.
	 */
	private static final String NODEJS_BUILD_OUTPUT = "dist";	
		
	/**
	 * Supplies the service list and the storage service. The profile is read from it once, in the
	 * constructor.
	 */
	private CloudConnection connection = null;
	/**
	 * Credentials and identity domain are read from this profile at every request, so changes to
	 * the profile take effect on the next call.
	 */
	private ICloudProfile profile = null;
	
	/**
	 * Must be set through setDeploymentConfigProvider before deployApplication or
	 * redeployApplication, which call it directly.
	 */
	private IDeploymentConfigProvider deploymentConfigProvider = null;
	
	public ApaasServiceClient(CloudConnection conn) {
		connection = conn;
		profile = conn.profile();
	}
	
	/**
	 * Returns the first application service descriptor among the connection's services, or null if
	 * there is none. Most callers use the result without a check, so the connection is expected to
	 * have one.
	 */
	public ApaasServiceDesc getApaasService() {
		for (CloudService svc : connection.services().content()) {
			if (svc instanceof ApaasServiceDesc) return (ApaasServiceDesc) svc;
		}
		return null;
	}

	public void setDeploymentConfigProvider(IDeploymentConfigProvider provider) {
		this.deploymentConfigProvider = provider;
	}
	
	/**
	 * Return a list of applications in Application Container Cloud Service.
	 *
	 * @return list of existent applications
	 */
	public List<Application> listApplications(IProgressMonitor monitor) {		
		// A new client per call picks up the profile's current credentials.
		ApacheHttpClient client = getApacheHttpClient();
		
		ApaasServiceDesc appSvc = getApaasService();
		
		// Asks for verbose output. The loop below goes through each application's instances.
		String url = appSvc.getRestApiUrl() + "?outputLevel=verbose";
		
		ObjectMapper mapper = new ObjectMapper();
		// Ignoring unknown JSON properties lets the model classes map only the fields they
		// declare, without failing on extra ones.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		try {	
			ResponseData rd = client.doGet(url);
			
			// Only 200 counts as success here; even 202 leads to the generic error below.
			if (rd.statusCode != 200) {
				throw new Exception("Error access Application Container Cloud Service.");
			}
			
			String out = rd.bodyText;
			
			Applications apps = mapper.readValue(out, Applications.class);
			
			List<Application> list = apps.getApplications();
			
			// link the instance with parent
			for (Application app : list) {
				// Sets a back-reference on each instance so it can reach its application later.
				for (Instance inst : app.getInstances()) {
					inst.setParent(app);
				}
			}
			
			return list;
		} catch (Exception e) {
			// Any failure, parse errors included, is logged with its detail. The caller receives
			// only a generic RuntimeException with no cause attached.
			CloudPlugin.log(e);
			throw new RuntimeException("Error retrieving list of applications.");
		}
	}
	
	private ApacheHttpClient getApacheHttpClient() {
		// The user name, password and identity domain are read fresh at each call. The identity
		// domain also shows up in the curl hints logged by the deploy and undeploy methods.
		String userName = profile.getUser().content();
		String passwd = profile.getPassword().content(); 
		String identityDomain = profile.getIdentityDomain().content();
		
		ApacheHttpClient client = new ApacheHttpClient(userName, passwd, identityDomain);

		return client;
	}
	
	/**
	 * A project with the "java" facet deploys with runtime "java". Every other project, including
	 * one with no facets, deploys as "node".
	 */
	private String getRuntimeType(IProject p) {
		String runtimeType = "node";
		if (FacetedProjectUtilities.isProjectOfType(p, "java")) {
			runtimeType = "java";
		}
		return runtimeType;
	}

	/**
	 * Deploy application to Application Container Cloud Service.
	 * 
	 * @param p - the project to be deployed, must have application archive in form of .zip
	 * @param monitor
	 * @return true if success
	 * @throws CoreException 
	 */
	public boolean deployApplication(IProject p, IProgressMonitor monitor) throws CoreException {
		monitor.setTaskName("Deploying application " + p.getName());	

		// If the application already exists, it is redeployed instead of created.
		// redeployApplication in turn falls back to deployApplication when the status lookup
		// returns null, so the two methods rely on consistent status answers to avoid calling each
		// other back and forth.
		Application app = getApplicationStatus(p, monitor);
		monitor.worked(100);
		if (app != null) {
			// Status New means a creation is still underway, so a redeploy now would clash with
			// it.
			if (STATUS_NEW.equals(app.getStatus())) {
				throw new CoreException(CloudPlugin.createErrorStatus("An application with same name is being created in Cloud, please try again later.", null));
			}
			return redeployApplication(p, monitor);
		}	
		
		ApacheHttpClient client = getApacheHttpClient();
		
		ApaasServiceDesc appSvc = getApaasService();
		
		String url = appSvc.getRestApiUrl();
		
		try {
			Map<String,String> headers = new HashMap<String, String>();
			
			Map<String,String> params = new HashMap<String, String>();
			// The project name becomes the application name. It is also the URL path used by
			// getApplicationStatus(IProject) and redeployApplication, so renaming the project
			// points those calls at a different application.
			params.put("name", p.getName());
			
			String runtimeType = getRuntimeType(p);
			params.put("runtime", runtimeType);

			params.put("subscription", "Monthly");
			
			Map<String,File> files = new HashMap<String, File>();
			// The deployment descriptor is sent as the multipart part "deployment" only when the
			// provider's file exists on disk. Otherwise the request carries no files.
			File deploymentFile = deploymentConfigProvider.getDeploymentConfig(p);
			if (deploymentFile.exists()) {
				files.put("deployment", deploymentFile);
			}
			
			// Null means no matching zip was found or the search failed, so the project has to be
			// built before it can be deployed.
			IFile archive = getApplicationArchiveFile(p, monitor);
			if (archive == null) {
				throw new CoreException(CloudPlugin.createErrorStatus("Application archive file missing in project: " + p.getName(),
						new FileNotFoundException()));
			}
			monitor.worked(100);

			monitor.setTaskName("Uploading application archive");
			try {
				// The upload must finish before the POST, because the archiveURL sent below names
				// the stored object.
				uploadArchive(archive.getLocation().toFile(), monitor);
			} catch (Exception fe) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error uploading application archive to Oracle Storage Cloud", fe));
			}
			// If the user cancels during the upload, the method returns false and no create
			// request is sent.
			if (monitor.isCanceled()) return false;
			monitor.worked(100);

			monitor.setTaskName("Deploying application");
			// Oracle Storage Cloud Service full name : "_eclipse/" + archive.getName(); 
			params.put("archiveURL", STAGE_FOLDER + "/" + archive.getName()); 
			
			// ISO-8601 local date-time text, recorded in the deployment notes.
			String timestamp = LocalDateTime.now().toString();
			
			params.put("notes", "New application deployment at " + timestamp);

			ResponseData rd = client.doPost(url, headers, params, files);
			monitor.worked(10);

			// A 409 conflict gets its own message, since it usually means the name is taken or
			// another operation is running.
			if (rd.statusCode == 409) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error deploying application. The application may already exist " + 
						"or aother operation may be currently on-going.\n" + rd.bodyText, null));
			}
			
			if (rd.statusCode != 200 && rd.statusCode != 202) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error deploy application to Oracle Application Container Cloud Service." +
						" Error code " + rd.statusCode + "\n" + rd.bodyText, null));
			}
			
			// The Location header holds the URL of the operation status that is polled below.
			String statusLocation = rd.headers.get("Location");

			String identityDomain = profile.getIdentityDomain().content();
			
			String msg = "Wait for deployment completing. You can check for deployment status with following curl command:\n";

			// The hint logs only the identity domain and the status URL; the credentials are shown
			// as placeholders.
			msg += String.format("curl -X GET -u [USERNAME]:[PASSWORD] -H \"X-ID-TENANT-NAME:%s\" %s", 
					identityDomain, statusLocation);
			
			CloudPlugin.logInfo(msg);
			
			// Returns true only if polling ends with Succeeded. It returns false on failure, on
			// cancellation or when all retries are used up.
			return monitorOperationStatus("Deployment", p.getName(), statusLocation, monitor);
		} catch (Exception e) {
			// A cancel is recognised only when the cause is a CoreException whose status is the
			// very Status.CANCEL_STATUS instance, compared by reference. In that case the method
			// returns false. Every other exception, including the CoreExceptions thrown above
			// inside this try, is wrapped again as "Error deploying application".
			if (e.getCause() != null && e.getCause() instanceof CoreException) {
				CoreException ce = (CoreException) e.getCause();
				if (ce.getStatus() == Status.CANCEL_STATUS) {
					return false;
				}
			}
			throw new CoreException(CloudPlugin.createErrorStatus("Error deploying application", e));
		}
	}	

	public Application getApplicationStatus(IProject project, IProgressMonitor monitor) {
		ApaasServiceDesc appSvc = getApaasService();		
		String url = appSvc.getRestApiUrl();

		// The application URL is the service's REST root plus "/" plus the project name.
		String appUrl = url + "/" + project.getName();
		return getApplicationStatus(appUrl, monitor);
	}	
	
	/**
	 * Return the status of application.
	 * 
	 * @param statusLocation
	 * @return
	 */
	public Application getApplicationStatus(String statusLocation, IProgressMonitor monitor) {
		// Returns the parsed Application for 200 or 202, and a made-up InProgress Application for
		// 500. It returns null for any other status, such as 404, and for any exception, which is
		// logged. Callers therefore treat null as both "not found" and "lookup failed".
		try {
			ApacheHttpClient client = getApacheHttpClient();
			ObjectMapper mapper = new ObjectMapper();
			// Unknown fields are ignored so that status and application responses can both map
			// onto Application.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			client = getApacheHttpClient();
			ResponseData rd = client.doGet(statusLocation);

			if (rd.statusCode == 500) { 
				/**
				 * 500 - Internal Server Error, could be caused by failed operation
				 * right after the application is created.
				 * Just return InProgress status, then poll again later}
				 */
				Application status = new Application();
				status.setOpStatus(OP_STATUS_IN_PROGRESS);
				return status;
			} else if (rd.statusCode == 200 || rd.statusCode == 202) {
				String output = rd.bodyText;

				Application app = mapper.readValue(output, Application.class);
				
				// An instance list may be missing from the response. When it is present, each
				// instance gets a back-reference to the application.
				if (app.getInstances() != null) {
					for (Instance ins : app.getInstances()) {
						ins.setParent(app);
					}
					return app;
				}
				return app; //TODO verify with app not started instance info
			}
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return null;
	}
	
	/**
	 * POST new log into Cloud and get back metadata and locations.
	 * 
	 * @param logsUrl
	 * @param monitor
	 * @return
	 */
	public InstanceLogs generateInstanceLogs(String logsUrl, IProgressMonitor monitor) {
		// Starts a new log generation, waits for it to finish, then returns the updated log
		// listing.
		return getInstanceLogs(logsUrl, true, monitor);
	}

	/**
	 * GET latest generated log information from Cloud
	 * @param logsUrl
	 * @param monitor
	 * @return
	 */
	public InstanceLogs getInstanceLogs(String logsUrl, IProgressMonitor monitor) {
		// Returns the current log listing without asking for a new one.
		return getInstanceLogs(logsUrl, false, monitor);
	}

	
	/**
	 * When generateNew is true, the method POSTs to logsUrl and polls the returned Location every
	 * 200 ms until the body stops containing the text "opStatus": "InProgress". It then GETs
	 * logsUrl and parses the result. Any failure is logged and the method returns null.
	 */
	private InstanceLogs getInstanceLogs(String logsUrl, boolean generateNew, IProgressMonitor monitor) {
		try {
			ApacheHttpClient client = getApacheHttpClient();
			ObjectMapper mapper;
			String output;
			InstanceLogs logs;

			client = getApacheHttpClient();
			monitor.worked(1);

			ResponseData rd = null;
			boolean succeeded = false;
			if (generateNew) {
				// The POST carries no parameters; the URL alone starts the generation.
				rd = client.doPost(logsUrl, Collections.<String,String> emptyMap());
				
				if (rd.statusCode == 200 || rd.statusCode == 202) {
					monitor.worked(100);
					if (generateNew) {
						String statusLocation = rd.headers.get("Location");
						int pollCount = 0;
						// This loop has no retry limit and does not check the monitor for
						// cancellation. It ends only when the status text changes or a request
						// throws.
						while (true) {
							Thread.sleep(200);
							rd = client.doGet(statusLocation);
							if (OracleCloudTools.isDebugMode()) {
								System.out.println(rd.bodyText);
							}

							// The check is a plain substring match on the body, spacing included.
							// Success needs the quoted word Succeeded to appear anywhere in the
							// body.
							if (rd.bodyText.indexOf("\"opStatus\": \"" + OP_STATUS_IN_PROGRESS + "\"") < 0) {
								succeeded = rd.bodyText.contains("\"" + OP_STATUS_SUCCEEDED + "\"");
								break;
							} else {
								// Progress is reported on polls 0, 10, 20 and so on, which is
								// about once every 2 seconds at 200 ms per poll.
								if (pollCount++%10 == 0) {
									monitor.worked(100);
								}
							}
						}
					}
				}
				// succeeded stays false when the POST did not return 200 or 202, so that case also
				// throws. The outer catch logs it and the method returns null.
				if (! succeeded) {
					throw new RuntimeException("Error requesting Java Flight Recordings.");
				}
			}
			// Runs after a successful generation, or straight away when generateNew is false.
			rd = client.doGet(logsUrl);
			if (rd.statusCode == 200 || rd.statusCode == 202) {
				output = rd.bodyText;
			} else {
				throw new RuntimeException("Error getting instance logs.");
			}
			
			// The progress units here and below only move the monitor forward; they do not measure
			// bytes.
			monitor.worked(500);
			
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			logs = mapper.readValue(output, InstanceLogs.class);
			monitor.worked(100);
			
			return logs;
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return null;
	}
	
	/**
	 * Create java flight recordings for specified application.
	 * 
	 * @param logsUrl
	 * @param monitor
	 * @return
	 */
	public JfrRecordings generateInstanceRecording(String logsUrl, IProgressMonitor monitor) {				
		// Asks the cloud for a new recording, waits for it, then returns the updated recording
		// list.
		return getInstanceRecording(logsUrl, true, monitor);
	}

	/**
	 * Returns the current recording list without starting a new recording.
	 */
	public JfrRecordings getInstanceRecording(String logsUrl, IProgressMonitor monitor) {				
		return getInstanceRecording(logsUrl, false, monitor);
	}	
	
	/**
	 * Works the same way as the log variant, but polls every 100 ms and adds 5 progress units per
	 * poll. It returns null on any logged failure.
	 */
	private JfrRecordings getInstanceRecording(String logsUrl, boolean generateNew, IProgressMonitor monitor) {
		try {
			ApacheHttpClient client = getApacheHttpClient();
			ObjectMapper mapper;
			String output;
			JfrRecordings ret;

			client = getApacheHttpClient();
			monitor.worked(1);

			ResponseData rd = null;

			boolean succeeded = false;
			if (generateNew) {
				rd = client.doPost(logsUrl, Collections.<String,String> emptyMap());
				if (rd.statusCode == 200 || rd.statusCode == 202) {
					if (generateNew) {						
						monitor.worked(1);
						String statusLocation = rd.headers.get("Location");

						// Like the log loop, this loop has no retry limit and no cancellation
						// check.
						while (true) {
							Thread.sleep(100);
							rd = client.doGet(statusLocation);							
							if (OracleCloudTools.isDebugMode()) {
								System.out.println(rd.bodyText);
							}

							String content = rd.bodyText;

							// Substring match on the raw body. When InProgress is absent, the
							// quoted word Succeeded decides the outcome.
							if (content.indexOf("\"opStatus\": \"" + OP_STATUS_IN_PROGRESS + "\"") < 0) {
								succeeded = content.contains("\"" + OP_STATUS_SUCCEEDED + "\"");
								monitor.worked(50);
								break;
							} else {
								monitor.worked(5);
							}
						}
					}
				}
				
				if (! succeeded) {
					throw new RuntimeException("Error requesting Java Flight Recordings.");
				}
			}
			
			// Runs after generation, or directly when only the existing list is wanted.
			rd = client.doGet(logsUrl);
			if (rd.statusCode == 200 || rd.statusCode == 202) {
				output = rd.bodyText;
			} else {
				throw new RuntimeException("Error getting Java Flight Recordings.");
			}

			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			ret = mapper.readValue(output, JfrRecordings.class);
			monitor.worked(50);
			
			return ret;
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return null;
	}	
	
	/**
	 * Monitor status of an operation after request successfully send to Apaas.
	 * 
	 * @param operation - operation name used in messages
	 * @param name - application name
	 * @param statusLocation - URL for operation status
	 * @return
	 */
	public boolean monitorOperationStatus(String operation, String name, String statusLocation, IProgressMonitor monitor) 
		throws Exception {
		
		// Each round makes one status query and then ten one-second waits that update the subtask
		// text. With MAX_RETRY at 100, the method can wait about 1000 seconds before returning
		// false.
		int retry = MAX_RETRY;
		
		// Start time for the elapsed minutes and seconds in the completion message.
		long t1 = System.currentTimeMillis();
		try {
			boolean succeeded = false;
			
			String appStatus = "";
			monitor.worked(10);
			monitor.setTaskName("Waiting for " + operation + " operation to complete...");
			while (retry > 0) {
				monitor.subTask("Retrieve operation status...");
				// A null result (an unexpected status code or an exception) does not end the loop.
				// The round just waits and queries again.
				Application status = getApplicationStatus(statusLocation, monitor);
				if (status != null) {
					appStatus = status.getOpStatus();
					if (OracleCloudTools.isDebugMode()) {
						System.err.println("Checking operation status: " + appStatus);
					}
					// Any value other than InProgress ends polling, including a null opStatus,
					// which counts as a failure.
					if (! OP_STATUS_IN_PROGRESS.equals(appStatus)) {
						long t2 = System.currentTimeMillis();

						succeeded = OP_STATUS_SUCCEEDED.equals(appStatus);
						if (succeeded) {
							String msg = String.format("%s of '%s' completed in %s minutes %s seconds with status: %s",
									operation, name, (t2 - t1)/1000/60, (t2 - t1)/1000%60, status.getOpStatus());
							CloudPlugin.logInfo(msg);
						} else {
							String msg = String.format("%s of '%s' failed %s minutes %s seconds with status: %s",
									operation, name, (t2 - t1)/1000/60, (t2 - t1)/1000%60, status.getOpStatus() + ". " + status.getMessage());
							CloudPlugin.logError(msg, null);
							
							// Copied into a final local so the UI job below can read it after this
							// method has returned.
							final List<String> msgs = status.getMessage();
							// The job runs later on the UI thread. It looks for the first message
							// that holds an https URL ending in server.out.zip and asks whether to
							// download that log.
							UIJob job = new UIJob("Retrieving Application Container Cloud log") {
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									try {
										for (String msg : msgs) {
											String fileName  = "server.out.zip";
											int urlStart = msg.indexOf("https://");
											int urlEnd = msg.indexOf(fileName);
											if (urlStart > 0 && urlEnd > 0) {
												boolean yes = 
														MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Open Log file",
														"Publish Operation failed. Do you want to download the log file?");
												if (yes) {
													String url = msg.substring(urlStart, urlEnd+fileName.length());
													String logMsg = "Retrieve application log from " + url;
													CloudPlugin.logInfo(logMsg);
													// Opens the downloaded log in a text editor and uses
													// the job's own progress monitor.
													openApaasLogFile(connection, fileName, url, true, monitor);
												}
												// Stops at the first matching message whether or not
												// the user agreed, so at most one dialog appears.
												break;
											}
										}
									} catch (CoreException ce) {
										return ce.getStatus();
									}
									return Status.OK_STATUS;
								}
							};
							job.schedule();
						}

						return succeeded;
					}
				}
				// Checked after each query as well as during the wait, so a cancel takes effect
				// within about one second.
				if (monitor.isCanceled()) return false;
				
				for (int i=10; i>0; i--) {
					Thread.sleep(1000);
			
					// Shows the newest server message when one exists; otherwise it shows the last
					// opStatus seen.
					String msg = "Status: [" + appStatus;		
					if (status != null) {
						List<String> list = status.getMessage();
						if (list.size() > 0)
						msg = "Status: [" + list.get(list.size() - 1);
					}
					
					monitor.worked(20);
					if (monitor.isCanceled()) return false;
					
					msg += ".] ";
					
					if (OracleCloudTools.isDebugMode()) {
						msg += "  Next poll in " + i + " seconds.";
					}
					
					monitor.subTask(msg);
				}				
				// A retry is used up only after a full round of query and wait.
				retry--;
			}
			// Reached only when every retry has been used without a final status, so the result is
			// false.
			return succeeded;
		} catch (Exception e) {
			// Rethrows unchanged, leaving callers to wrap or log it.
			throw e;
		}
	}
	
	/**
	 * Undeploy application with specified name.
	 * 
	 * @param name
	 * @param monitor
	 * @return true if  undeploy success
	 * @throws CoreException
	 */
	public boolean undeployApplication(String name, IProgressMonitor monitor) throws CoreException {
		ApaasServiceDesc appSvc = getApaasService();		
		String url = appSvc.getRestApiUrl();
		// Builds the same name-based application URL as getApplicationStatus(IProject).
		String appUrl = url + "/" + name;
		return undeployApplication(name, appUrl, monitor);
	}

	/**
	 * Undeploy application with specified URL.
	 * 
	 * @param name
	 * @param appUrl
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */	
	public boolean undeployApplication(String name, String appUrl, IProgressMonitor monitor) throws CoreException {
		monitor.setTaskName("Deleting application " + name);		
		
		String identityDomain = profile.getIdentityDomain().content();
		// A null URL falls back to the name-based application URL.
		if (appUrl == null) {
			ApaasServiceDesc appSvc = getApaasService();		
			String url = appSvc.getRestApiUrl();
			appUrl = url + "/" + name;
		}
				
		// Null, whether from 404, another error status or an exception, is taken as "already
		// gone", and the method returns true without sending DELETE.
		Application app = getApplicationStatus(appUrl, monitor);
		monitor.worked(100);
		
		if (app == null) {
			// if application not exists in cloud, return true
			return true;
		} else {
			// DESTROY_PENDING means a delete was already accepted, so a second one is rejected.
			if (app != null && STATUS_DESTROY_PENDING.equals(app.getStatus())) {
				throw new CoreException(CloudPlugin.createErrorStatus("A request to undeploy application is in progress, please check application propertis page for details.", null));				
			}
		}
		
		ApacheHttpClient client = getApacheHttpClient();		
		
		try {
			String msg = "Wait for undeployment completing. You can also delete application manually with following curl command:\n";

			// The hint shows the same DELETE request with the credentials left as placeholders.
			msg += String.format("curl -X DELETE -u [USERNAME]:[PASSWORD] -H \"X-ID-TENANT-NAME:%s\" %s",
					identityDomain, appUrl);
			
			CloudPlugin.logInfo(msg);
			
			ResponseData rd = client.doDelete(appUrl);
			
			monitor.worked(100);
			
			if (rd.statusCode == 404) {
				// Application not exist, no need to undeploy
				return true;
			}

			// A conflict may mean a delete is already running, so the method waits on it instead
			// of failing.
			if (rd.statusCode == 409) {
				return monitorUndeploymentStatus(name, appUrl, monitor);
			}
			
			// This exception is wrapped by the catch below into a CoreException that carries the
			// HTTP code and body.
			if (rd.statusCode != 200 && rd.statusCode != 202) {
				throw new Exception("Error undeploy application to Oracle Application Container Cloud Service." +
						" Error code " + rd.statusCode + ". [" + rd.bodyText + "]");
			}

			// Polls the application URL itself, not a Location header, until the application
			// disappears.
			return monitorUndeploymentStatus(name, appUrl, monitor);
		} catch (Exception e) {
			throw new CoreException(CloudPlugin.createErrorStatus("Error undeploy application", e));
		}
	}
	
	/**
	 * Monitor status of undeployment after request successfully send to Apaas.
	 * 
	 * @param name - application name
	 * @param statusLocation - URL for undeploy
	 * @return
	 */
	public boolean monitorUndeploymentStatus(String name, String statusLocation, IProgressMonitor monitor) {
		// Returns true only when the application URL answers 400 or 404. It returns false on
		// cancel, on any other outcome, on a logged exception or when retries run out. The finally
		// block logs the elapsed time on every exit, including the early returns.
		long t1 = System.currentTimeMillis();
		try {
			int retry = MAX_RETRY;
			
			String appStatus = "";
			monitor.setTaskName("Waiting for application undeployed...");
			while (retry > 0) {
				if (monitor.isCanceled()) return false;
				monitor.subTask("Retrieve application status...");

				// A new client each round keeps the credentials up to date over a long wait.
				ApacheHttpClient client = getApacheHttpClient();

				client = getApacheHttpClient();
				
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				
				ResponseData rd = client.doGet(statusLocation);
				// A 500 uses up a retry but waits only 1 second, so a run of 500s can use up all
				// 100 retries in about 100 seconds.
				if (rd.statusCode == 500) {
					/**
					 * 500 - Internal Server Error, could be caused by failed operation 
					 * right after the application is created. 
					 * Just poll again.
					 */
					retry--;
					Thread.sleep(1000);
					continue;
				}
				monitor.worked(10);
				
				// Both 400 and 404 count as "application no longer exists", which is success for
				// an undeploy.
				if (rd.statusCode == 400 || rd.statusCode == 404) {
					// Application not exist
					return true;
				}
				
				if (rd.statusCode == 200 || rd.statusCode == 202) {
					if (rd.bodyText.trim().length() >= 0) {
						Application app = mapper.readValue(rd.bodyText, Application.class);
						// A delete sent while the application is still being created is abandoned.
						// The exception is caught below, logged, and the method returns false.
						if (ACTIVITY_CREATING.equals(app.getCurrentOngoingActivity())) {
							throw new Exception("Delete application is ignored since the application is still being created.");
						} 
						else if (ACTIVITY_DELETING.equals(app.getCurrentOngoingActivity())) {
							
							// The status is kept in the subtask text during the ten one-second
							// waits below.
							appStatus = "Status: [" + app.getStatus();
	
							for (int i=10; i>0; i--) {
								Thread.sleep(1000);
								String msg = appStatus + ".] ";
								if (OracleCloudTools.isDebugMode()) {
									msg += " Next poll in " + i + " seconds.";
								}
								monitor.subTask(msg);
								monitor.worked(20);
								if (monitor.isCanceled()) return false;
							}	
							
						} else {
							// Any other ongoing activity means the delete is not in progress, so
							// the method stops and reports failure.
							CloudPlugin.logError("Failed to delete application. The current ongoing activity is " + 
									app.getCurrentOngoingActivity(), null);
							return false;
						}
					}
				} else {
					// Any status outside 200, 202, 400, 404 and 500 ends the wait with false.
					return false;
				}
				retry--;
			}
		} catch (Exception e) {
			CloudPlugin.log(e);
			return false;
		} finally {
			long t2 = System.currentTimeMillis();
			String msg = String.format("Undeployment of '%s' finished in %s minutes %s seconds ",
					name, (t2 - t1)/1000/60, (t2 - t1)/1000%60);
			
			CloudPlugin.logInfo(msg);
		}
		// Reached only when retries run out while the application still exists.
		return false;		
	}
	
	/**
	 * Redeploy an existent application with zip built from project.
	 * 
	 * @param p - the project to be deployed, must have application archive in form of .zip
	 * @param monitor
	 * @return true if success
	 * @throws CoreException
	 */
	public boolean redeployApplication(IProject p, IProgressMonitor monitor) throws CoreException {
		monitor.setTaskName("Redeploying application " + p.getName());	

		try {
			// A null status, whether from not found or a failed lookup, sends the project through
			// a fresh deploy.
			Application app = getApplicationStatus(p, monitor);
			if (app == null) {
				// redeploy when application not exist is same as deploy.
				return deployApplication(p, monitor);
			}
			
			// A redeploy is rejected while a release deployment is the ongoing activity or any
			// operation is still InProgress. The CoreException is thrown inside the try, so the
			// catch below wraps it again.
			if (ACTIVITY_REDEPLOY_RELEASE.equals(app.getCurrentOngoingActivity()) || 
					OP_STATUS_IN_PROGRESS.equals(app.getOpStatus())) {
				String msg = "\nCurrent Ongoing Activity: " + app.getCurrentOngoingActivity();
				msg += "\nOperation Status: " + app.getOpStatus();
				throw new CoreException(CloudPlugin.createErrorStatus("A redeployment operation is in progress, please try again later." + msg, null));				
			}					
			
			ApacheHttpClient client = getApacheHttpClient();
			
			ApaasServiceDesc appSvc = getApaasService();		
			// The PUT goes to the application's own URL, built from the project name.
			String url = appSvc.getRestApiUrl() + "/" + p.getName();
			
			Map<String, String> headers = new HashMap<String, String>();
			
			Map<String, String> params = new HashMap<String, String>();
			Map<String,File> files = new HashMap<String, File>();

			// Same rule as for a new deploy: the descriptor is attached only if the provider's
			// file exists.
			File deploymentFile = deploymentConfigProvider.getDeploymentConfig(p);
			if (deploymentFile.exists()) {
				files.put("deployment", deploymentFile);
			}
			
			monitor.worked(10);
			IFile archive = getApplicationArchiveFile(p, monitor);
			if (archive == null) {
				throw new CoreException(CloudPlugin.createErrorStatus("Application archive file missing in project: " + p.getName(),
						new FileNotFoundException()));
			}
			
			try {
				monitor.setTaskName("Uploading application archive");
				uploadArchive(archive.getLocation().toFile(), monitor);
			} catch (Exception fe) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error uploading application archive to Oracle Storage Cloud", fe));
			}
			if (monitor.isCanceled()) return false;
			monitor.worked(10);
			
			monitor.setTaskName("Redeploying application");

			// Oracle Storage Cloud Service full name : "_eclipse/" + archive.getName(); 
			params.put("archiveURL", STAGE_FOLDER + "/" + archive.getName()); 
			String timestamp = LocalDateTime.now().toString();
			
			params.put("notes", "Application redeployment at " + timestamp);

			// Multipart PUT holding the parameters and the optional deployment file.
			ResponseData rd = client.doPut(url, headers, params, files);

			if (rd.statusCode == 200 || rd.statusCode == 202) {
				String statusLocation = rd.headers.get("Location");

				String identityDomain = profile.getIdentityDomain().content();
				
				String msg = "Wait for deployment completing. You can check for deployment status with following curl command:\n";
				msg += String.format("curl -X GET -u [USERNAME]:[PASSWORD] -H \"X-ID-TENANT-NAME:%s\" %s",
						identityDomain, statusLocation);

				CloudPlugin.logInfo(msg);
				
				boolean ret = monitorOperationStatus("Redeployment", p.getName(), statusLocation, monitor);
				return ret;
			} else {
				// Every other status, 409 included, gets this generic error without the response
				// body.
				throw new CoreException(CloudPlugin.createErrorStatus("Error deploy application to Oracle Application Container Cloud Service.", null));
			}
		} catch (Exception e) {
			// Same cancellation rule as deployApplication: only a cause whose status is
			// Status.CANCEL_STATUS, by reference, turns into a false return.
			if (e.getCause() != null && e.getCause() instanceof CoreException) {
				CoreException ce = (CoreException) e.getCause();
				if (ce.getStatus() == Status.CANCEL_STATUS) {
					return false;
				}
			}
			throw new CoreException(CloudPlugin.createErrorStatus("Error redeploying application", e));
		}
	}

	/**
	 * Update an existent application with specified application name and archive file.
	 * 
	 * @param app
	 * @param archive
	 * @param monitor
	 * @return
	 */
	public boolean updateApplication(Application app, File archive, IProgressMonitor monitor) throws CoreException {
		monitor.setTaskName("Redeploying application " + app.getName());
		
		// Uses the Application exactly as passed in, without looking its status up again, so the
		// caller must pass a current snapshot.
		if (ACTIVITY_REDEPLOY_RELEASE.equals(app.getCurrentOngoingActivity()) || 
				OP_STATUS_IN_PROGRESS.equals(app.getOpStatus())) {
			String msg = "\nCurrent Ongoing Activity: " + app.getCurrentOngoingActivity();
			msg += "\nOperation Status: " + app.getOpStatus();
			throw new CoreException(CloudPlugin.createErrorStatus("A redeployment operation is in progress, please try again later." + msg, null));				
		}					


		Map<String, String> headers = new HashMap<String, String>();
		
		Map<String, String> params = new HashMap<String, String>();
		// Stays empty, so an update never sends a deployment descriptor.
		Map<String,File> files = new HashMap<String, File>();

		ApacheHttpClient client = getApacheHttpClient();
		String identityDomain = profile.getIdentityDomain().content();
		// The target URL comes from the application object rather than from a project name.
		String url = app.getAppURL();
		
		monitor.worked(100);

		monitor.setTaskName("Uploading application archive");
		try {
			uploadArchive(archive, monitor);
		} catch (Exception fe) {
			throw new CoreException(CloudPlugin.createErrorStatus("Error uploading application archive to Oracle Storage Cloud", fe));
		}
		if (monitor.isCanceled()) return false;
		monitor.worked(100);

		monitor.setTaskName("Updating application");
		// Oracle Storage Cloud Service full name : "_eclipse/" + archive.getName(); 
		params.put("archiveURL", STAGE_FOLDER + "/" + archive.getName()); 
		String timestamp = LocalDateTime.now().toString();
		
		params.put("notes", "Application redeployment at " + timestamp);

		ResponseData rd = client.doPut(url, headers, params, files);

		if (rd.statusCode == 200 || rd.statusCode == 202) {
			String statusLocation = rd.headers.get("Location");

			String msg = "Wait for deployment completing. You can check for deployment status with following curl command:\n";
			msg += String.format("curl -X GET -u [USERNAME]:[PASSWORD] -H \"X-ID-TENANT-NAME:%s\" %s",
					identityDomain, statusLocation);

			CloudPlugin.logInfo(msg);
			
			try {
				// Polling exceptions are wrapped into a CoreException. Cancellation still returns
				// false from monitorOperationStatus.
				boolean ret = monitorOperationStatus("Redeployment", app.getName(), statusLocation, monitor);
				return ret;
			} catch (Exception e) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error updating application", e));
			}
		} else {
			throw new CoreException(CloudPlugin.createErrorStatus("Error deploy application to Oracle Application Container Cloud Service.", null));
		}
	}

	/**
	 * Uploads archive file to Oracle Storage Cloud service.
	 * 
	 * @param archiveFile
	 * @param monitor
	 * @throws CoreException 
	 * @throws FileNotFoundException
	 */
	private void uploadArchive(final File archiveFile, final IProgressMonitor monitor) throws CoreException, FileNotFoundException {
		// Stores the file in the STAGE_FOLDER container under its own file name. The upload runs
		// on a separate thread so this thread can check for cancellation every 100 ms.
		long t1 = System.currentTimeMillis();

		// The storage service is required, because the deploy request only refers to an object
		// stored there.
		final StorageServiceDesc storageSvc = connection.getStorageService(monitor);

		if (storageSvc == null) {
			throw new CoreException(
					CloudPlugin.createErrorStatus(
							"StorageService is required for creating application, but not found", null));
		}

		monitor.worked(1);

		monitor.subTask("Uploading to " + STAGE_FOLDER + "/" 
				+ archiveFile.getName() + " in Storage Service");
		
		monitor.worked(1);

		// Opened here, closed by the upload thread's finally block, and also closed by this thread
		// if the user cancels. Closing it is how a cancel reaches the running upload.
		final InputStream is = new FileInputStream(archiveFile);
		// A one-element array lets the anonymous thread pass its exception back to this method.
		final Exception[] uploadError = new Exception[1];
		Thread uploadThread = new Thread() {
			@Override
			public void run() {
				CloudStorage cloudStorage = storageSvc.getConnection();

				monitor.worked(1);

				try {
					try {
						// Any failure of describeContainer is taken as "container missing" and
						// leads to createContainer.
						cloudStorage.describeContainer(STAGE_FOLDER);
					} catch (Exception e) {
						// container does not exist yet, create it
						cloudStorage.createContainer(STAGE_FOLDER);
					}
					Key key = cloudStorage.storeObject(
							STAGE_FOLDER, 
							archiveFile.getName(), "application/octet-stream", is);
					long t2 = System.currentTimeMillis();
					String msg = String.format("Uploading %s completed in %s minutes %s seconds.", key.getKey(),
							(t2 - t1)/1000/60, (t2 - t1)/1000%60);
					CloudPlugin.logInfo(msg);
				} catch (Exception e) {
					CloudPlugin.logError("Error writing Cloud Storage object.", e);						
					// Recorded so the waiting thread can turn it into a CoreException after the
					// upload thread ends.
					uploadError[0] = e;
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						CloudPlugin.log(e);
					}
				}

				monitor.worked(1);
			}
		};

		uploadThread.start();

		try {
			// Adds one progress unit every 100 ms until the upload thread finishes.
			while (uploadThread.isAlive()) {
				if (monitor.isCanceled()) {
					is.close();
				}
				Thread.sleep(100);
				monitor.worked(1);
			}
		} catch (Exception e) {
			throw new CoreException(CloudPlugin.createErrorStatus("Error uploading application archive file.", e));
		}
		// An upload error is dropped when the user cancelled, so a cancel ends quietly. Callers
		// check isCanceled right after this call.
		if (uploadError[0] != null && !monitor.isCanceled()) {
			throw new CoreException(CloudPlugin.createErrorStatus("Error uploading application archive file.", uploadError[0]));
		}
	}

	/**
	 * Find the application archive (.zip) in the project's build output folder.
	 * 
	 * @param p
	 * @param mon
	 * @return
	 */
	public static IFile getApplicationArchiveFile(IProject p, IProgressMonitor mon) {
		// Returns the last .zip found whose name starts with the expected prefix, or null if none
		// matches or the lookup fails (the failure is logged). Only direct children of the chosen
		// folder are examined. Which match counts as last depends on the order the visitor sees
		// the files.
		try {
			final IFile[] archiveFile = new IFile[1];
			IContainer targetFolder;
			String archiveName;

			// A Java project with pom.xml is searched in target/ with the artifactId as prefix,
			// and a Java project without one is searched in its root with the project name as
			// prefix. For example, artifactId "shop" matches "shop-1.0.zip" but also
			// "shopping.zip".
			if (JavaProjectUtil.isJavaProject(p)) {
				// maven project: archive is named after the artifact id in the target folder
				final MavenXpp3Reader reader = new MavenXpp3Reader();			
				final IFile pomFile = p.getFile("pom.xml");
				if (pomFile.exists()) {
					targetFolder = (IContainer) p.getFolder("target");
					// Reads the pom only to get the artifactId; the packaging and the version are
					// not checked.
					Model model = reader.read(pomFile.getContents());
					archiveName = model.getArtifactId();
				} else {
					targetFolder = p;
					archiveName = p.getName();
				}
			} else {
				// assume nodejs
				targetFolder = p.getFolder(NODEJS_BUILD_OUTPUT);
				archiveName = p.getName();
			}
			
			// Refreshes one level deep so that zips written by an outside build are visible to the
			// workspace before the search.
			targetFolder.refreshLocal(IResource.DEPTH_ONE, mon);
	
			targetFolder.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IFile) {
						IFile f = (IFile) resource;
						if (f.getName().startsWith(archiveName) && f.getName().endsWith(".zip")) {
							archiveFile[0] = f;
						}
					} else {
						// Returning true only for the folder itself means the visitor never goes
						// into subfolders.
						if (resource.equals(targetFolder)) return true;
					}
					return false;
				}
			});
			return archiveFile[0];
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return null;
	}
	
	/**
	 * Start application
	 * @param name
	 * @param appURL
	 * @param monitor
	 * 
	 * @return
	 */
	public boolean startApplication(String name, String appURL, IProgressMonitor monitor) {
		try {
			ApacheHttpClient client = getApacheHttpClient();
			
			client = getApacheHttpClient();
			// POSTs to the "/start" path with no parameters, then polls the Location header. Any
			// failure, including a 409, is logged and the method returns false.
			ResponseData rd = client.doPost(appURL + "/start", Collections.<String,String> emptyMap());
	
			if (rd.statusCode == 409) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error starting application. " + 
						"Another operation may be currently on-going.\n" + rd.bodyText, null));
			}
			
			if (rd.statusCode != 200 && rd.statusCode != 202) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error starting application." +
						" Error code " + rd.statusCode + "\n" + rd.bodyText, null));
			}

			String statusLocation = rd.headers.get("Location");
			
			return monitorOperationStatus("Starting", name, statusLocation, monitor);
			
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return false;
	}
	
	
	/**
	 * Stop application
	 * @param name
	 * @param appURL
	 * @param monitor
	 * 
	 * @return
	 */
	public boolean stopApplication(String name, String appURL, IProgressMonitor monitor) {
		try {
			ApacheHttpClient client = getApacheHttpClient();
			
			client = getApacheHttpClient();
			// Same pattern as startApplication with the "/stop" path. Errors are logged and the
			// method returns false.
			ResponseData rd = client.doPost(appURL + "/stop", Collections.<String,String> emptyMap());
	
			if (rd.statusCode == 409) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error stopping application. " + 
						"Another operation may be currently on-going.\n" + rd.bodyText, null));
			}

			if (rd.statusCode != 200 && rd.statusCode != 202) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error stopping application." +
						" Error code " + rd.statusCode + "\n" + rd.bodyText, null));
			}

			String statusLocation = rd.headers.get("Location");
			
			return monitorOperationStatus("Stopping", name, statusLocation, monitor);
			
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return false;
	}

	/**
	 * Restart application
	 * @param name
	 * @param appURL
	 * @param monitor
	 * 
	 * @return
	 */
	public boolean restartApplication(String name, String appURL, IProgressMonitor monitor) {
		try {
			ApacheHttpClient client = getApacheHttpClient();
			
			client = getApacheHttpClient();
			// Same pattern with the "/restart" path; the status URL is also logged before polling
			// begins.
			ResponseData rd = client.doPost(appURL + "/restart", Collections.<String,String> emptyMap());
	
			if (rd.statusCode == 409) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error restarting application. " + 
						"Another operation may be currently on-going.\n" + rd.bodyText, null));
			}
			
			if (rd.statusCode != 200 && rd.statusCode != 202) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error stopping application." +
						" Error code " + rd.statusCode + "\n" + rd.bodyText, null));
			}

			String statusLocation = rd.headers.get("Location");
			
			CloudPlugin.logInfo("Monitoring operation status at " + statusLocation);

			return monitorOperationStatus("Restarting", name, statusLocation, monitor);
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return false;
	}

	/**
	 * Scale application up/down
	 * @param name
	 * @param appURL
	 * @param jsonData
	 * @param monitor
	 */
	public boolean scaleApplication(String name, String appURL, String jsonData, IProgressMonitor monitor) {
		try {
			ApacheHttpClient client = getApacheHttpClient();
			
			client = getApacheHttpClient();
			// Sends jsonData unchanged as the body of a PUT to "/instances"; the caller is
			// responsible for its content. It is then polled like the other operations.
			ResponseData rd = client.doPut(appURL + "/instances", Collections.<String,String> emptyMap(), jsonData, JSON_CONTENT_TYPE);
	
			if (rd.statusCode == 409) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error scaling up/down application. " + 
						"Another operation may be currently on-going.\n" + rd.bodyText, null));
			}
			
			if (rd.statusCode != 200 && rd.statusCode != 202) {
				throw new CoreException(CloudPlugin.createErrorStatus("Error scaling up/down application." +
						" Error code " + rd.statusCode + "\n" + rd.bodyText, null));
			}

			String statusLocation = rd.headers.get("Location");
			
			return monitorOperationStatus("Scaling", name, statusLocation, monitor);
			
		} catch (Exception e) {
			CloudPlugin.log(e);
		}
		return false;
	}
		
	/**
	 * Retrieve application instance log.
	 * 
	 * @param conn
	 * @param name - fully qualified name to log
	 * @param url
	 * @param monitor progress monitor
	 * @throws CoreException 
	 */
	public static File openApaasLogFile(CloudConnection conn, final String name, final String url, IProgressMonitor monitor) throws CoreException {
		// Downloads, or reuses, the log without opening an editor.
		return openApaasLogFile(conn, name, url, false, monitor);
	}

	/**
	 * Retrieve application instance log.
	 * 
	 * @param conn
	 * @param name - fully qualified name to log
	 * @param url
	 * @param openInEditor - if true, open log file in an editor, otherwise just return a file
	 * @param monitor progress monitor
	 * @throws CoreException 
	 */
	public static File openApaasLogFile(CloudConnection conn, final String name, 
			final String url, boolean openInEditor, IProgressMonitor monitor) throws CoreException {
		String identityDomain = conn.profile().getIdentityDomain().content();
		String storageRoot =  "/Storage-" + identityDomain + "/";
		int index = url.indexOf(storageRoot);
		String storagePath = url.substring(index + storageRoot.length());
		IPath stateLocationPath = CloudPlugin.getDefault().getStateLocation();

		// Mirrors the remote folder under the plugin state location. In the example above the
		// local folder is <state>/Storage-dom/logs/app.
		final IPath locaLogsDir = stateLocationPath.append(storageRoot).append(storagePath.substring(0, storagePath.lastIndexOf('/')));
		final File logDir = locaLogsDir.toFile();
		File logZipFile = new File(logDir, name);
		// Both checks run before mkdirs, so a path that resolves outside the state folder, for
		// example through "..", is rejected before anything is created.
		checkInsideFolder(stateLocationPath.toFile(), logDir);
		checkInsideFolder(stateLocationPath.toFile(), logZipFile);
		if (! logDir.exists()) {
			logDir.mkdirs();
		}
						
		// The cache is reused only when both the zip and the file unpacked from it exist. A zip on
		// its own is downloaded again.
		if (logZipFile.exists()) {
			// if log file already exists in local folder, use it
			String logFileName = name;
			if (name.endsWith(".zip")) {
				// Strips everything from ".zip" on, so "server.out.zip" becomes "server.out".
				logFileName = name.substring(0, name.indexOf(".zip"));
			}			
			final File logFile = new File(logDir, logFileName);
			
			if (logFile.exists()) {
				if (openInEditor) {					
					// The editor must be opened on the UI thread, so it is queued asynchronously
					// and this method returns without waiting for it.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
										logFile.toURI(),
										"org.eclipse.ui.DefaultTextEditor", true);
							} catch (Exception e) {
							}
						};
					});
				}
  				return logFile;
			}
		}
		
		monitor.worked(200);
		
		// Splits at the first slash. In the example the container is "logs" and the object is
		// "app/server.out.zip".
		index = storagePath.indexOf("/");
		
		String container = storagePath.substring(0, index);
		String objName = storagePath.substring(index + 1);

		try {
			StorageServiceDesc storageSvc = conn.getStorageService(monitor);

			CloudStorage cloudStorage = storageSvc.getConnection();
									
			try (InputStream is = cloudStorage.retrieveObject(container, objName);
					FileOutputStream fos = new FileOutputStream(logZipFile)) {

				// Copies the object in 8 KB chunks until read returns -1; try-with-resources
				// closes both streams.
				byte bytes[] = new byte[8192];
				int bytesRead = is.read(bytes);
				while (bytesRead != -1) {
					fos.write(bytes, 0, bytesRead);
					bytesRead = is.read(bytes);
				}
			}
					
			String logFileName = name;
			if (name.endsWith(".zip")) {
				// Unpacks next to the zip. The expected file name is the zip name without ".zip".
				ZipUtil.unzip(logZipFile, logZipFile.getParentFile());
				logFileName = name.substring(0, name.indexOf(".zip"));
			} 
						
			File logFile = new File(logDir, logFileName);
			if (! logFile.exists()) {
				// If the archive held a differently named file, a "server.out" in the same folder
				// is renamed to the expected name.
				File serverOut = new File(logDir, "server.out");
				if (serverOut.exists()) {
					serverOut.renameTo(logFile);
				}
			}
			if (logFile.exists()) {
				CloudPlugin.logInfo("Application instance log saved at " + logFile.getAbsolutePath());				
				if (openInEditor) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
										logFile.toURI(),
										"org.eclipse.ui.DefaultTextEditor", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					});
				}
				return logFile;
			} else {
				// When no unpacked log is found, the zip is handed to the system instead and
				// returned.
				openFileInFinder(logZipFile); 
				return logZipFile;
			}			
		} catch (Exception e) {
			throw new CoreException(CloudPlugin.createErrorStatus("Error retrieving application instance log.", e)); 
		}
	}
	
	/**
	 * Retrieve java flight recording.
	 * 
	 * @param conn
	 * @param name
	 * @param url
	 * @throws CoreException 
	 */
	public static File openRecordingFile(CloudConnection conn, String name, String url, IProgressMonitor monitor) throws CoreException {
		// Same as getRecordingFile, but also opens the file with the system's program.
		return getRecordingFile(conn, name, url, true, monitor);
	}

	/**
	 * Return the java flight recording file
	 * 
	 * @param conn
	 * @param name
	 * @param url
	 * @param open - true if open file in finder
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public static File getRecordingFile(CloudConnection conn, String name, String url, boolean open, IProgressMonitor monitor) throws CoreException {
		// strip off the base, keep file name only
		int index = name.lastIndexOf('/');
		// index > 0 leaves a name that has only a leading slash unchanged.
		if (index > 0) {
			name = name.substring(index+1);
		}
		
		// location of storage root
		String identityDomain = conn.profile().getIdentityDomain().content();
		// Splits the URL into the storage path in the same way openApaasLogFile does.
		String storageRoot =  "/Storage-" + identityDomain + "/";
		index = url.indexOf(storageRoot);
		String storagePath = url.substring(index + storageRoot.length());
		
		// local state folder to use for storing recordings
		IPath stateLocationPath = CloudPlugin.getDefault().getStateLocation();
		final IPath locaRecordingsDir = stateLocationPath.append(storageRoot).append(storagePath.substring(0, storagePath.lastIndexOf('/')));
		final File recDir = locaRecordingsDir.toFile();
		File jfrFile = new File(recDir, name);
		// Rejects recording paths that resolve outside the plugin state folder before any folder
		// is created.
		checkInsideFolder(stateLocationPath.toFile(), recDir);
		checkInsideFolder(stateLocationPath.toFile(), jfrFile);
		if (! recDir.exists()) {
			recDir.mkdirs();
		}
		monitor.worked(1);
		
		// A cached recording is always reused and never downloaded again, even if the remote copy
		// has changed.
		if (jfrFile.exists()) {
			// use local recording
			if (open) openFileInFinder(jfrFile);
			return jfrFile;
		}
						
		index = storagePath.indexOf("/");
		
		String container = storagePath.substring(0, index);
		String objName = storagePath.substring(index + 1);

		try {
			StorageServiceDesc storageSvc = conn.getStorageService(monitor);

			CloudStorage cloudStorage = storageSvc.getConnection();
									
			try (InputStream is = cloudStorage.retrieveObject(container, objName);
					FileOutputStream fos = new FileOutputStream(jfrFile)) {

				// A buffer of 65535 bytes; each chunk copied adds one progress unit.
				int BUF_SIZE = 65535;

				byte bytes[] = new byte[BUF_SIZE];
				int bytesRead = is.read(bytes);
				while (bytesRead != -1) {
					fos.write(bytes, 0, bytesRead);
					bytesRead = is.read(bytes);
					monitor.worked(1);
				}
			}
						
			if (jfrFile.exists()) {
				String jfrPath = jfrFile.getAbsolutePath();
				CloudPlugin.logInfo("Java Flight Recordings saved at " + jfrPath);

				if (open) {				
					openFileInFinder(jfrFile);
				}
				
				return jfrFile;
			} else {
				// Wrapped by the catch below into a CoreException.
				throw new FileNotFoundException(jfrFile.getAbsolutePath());
			}			
		} catch (Exception e) {
			throw new CoreException(CloudPlugin.createErrorStatus("Error retrieving Java Flight Recordings.", e)); 
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The file must be the base
	 * itself or lie under base plus a separator; the separator keeps a sibling such as "/a/state2"
	 * from matching base "/a/state".
	 */
	private static void checkInsideFolder(File base, File f) throws CoreException {
		try {
			String basePath = base.getCanonicalPath();
			String path = f.getCanonicalPath();
			if (! path.equals(basePath) && ! path.startsWith(basePath + File.separator)) {
				throw new CoreException(CloudPlugin.createErrorStatus("Invalid storage path: " + f.getPath(), null));
			}
		} catch (IOException e) {
			// A path that cannot be resolved is rejected just like one outside the base.
			throw new CoreException(CloudPlugin.createErrorStatus("Invalid storage path: " + f.getPath(), e));
		}
	}

	private static void openFileInFinder(File jfrFile) {
		// Use swt.program to open file
		if (! Program.launch(jfrFile.getAbsolutePath())) {
			// Otherwise, open parent folder
			try {
				BrowserLauncher.displayURL("file://" + jfrFile.getParent());
			} catch (IOException e) {
				CloudPlugin.log(e);
			}
		}
}
}
