/*
 * Implements the deployer for one cloud runtime: it lists, deploys, redeploys and undeploys
 * applications and shared libraries, reads job and service-instance logs, lists data sources and
 * certificates, and restarts the service instance through the cloud PaaS client API. Most
 * operations open a fresh Connection from the runtime's admin URL, tenant, user and password, work
 * through its application or library manager and release the connection in a finally block.
 * Deployment-style operations submit a job and then poll it once a second until it reaches FAILED,
 * COMPLETE or CANCELLED or the progress monitor is canceled; a failed job's logs become the detail
 * of the returned error status. Two pieces of state outlive a single call: a cache of logs for
 * finished jobs, emptied by dispose, and one reusable log query criteria object that is rebuilt
 * under the instance lock before each application-log query.
 */
package oracle.eclipse.tools.cloud.server.internal;

import com.sun.jersey.api.client.ClientHandlerException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import oracle.cloud.paas.api.ApplicationManager;
import oracle.cloud.paas.api.Connection;
import oracle.cloud.paas.api.ConnectionFactory;
import oracle.cloud.paas.api.JobManager;
import oracle.cloud.paas.api.JobQuery;
import oracle.cloud.paas.api.JobQueryBuilder;
import oracle.cloud.paas.api.LibraryManager;
import oracle.cloud.paas.api.ServiceInstanceLogCriteria;
import oracle.cloud.paas.api.ServiceInstanceLogCriteriaFactory;
import oracle.cloud.paas.client.cli.bean.ApplicationLogRecord;
import oracle.cloud.paas.client.cli.bean.ApplicationLogRecords;
import oracle.cloud.paas.exception.ManagerException;
import oracle.cloud.paas.exception.ResourceBusyException;
import oracle.cloud.paas.model.Application;
import oracle.cloud.paas.model.ApplicationType;
import oracle.cloud.paas.model.Association;
import oracle.cloud.paas.model.DataSource;
import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.JobStatus;
import oracle.cloud.paas.model.Library;
import oracle.cloud.paas.model.Log;
import oracle.cloud.paas.model.Property;
import oracle.cloud.paas.model.ServiceInstance;
import oracle.cloud.paas.model.ServiceType;
import oracle.cloudlogic.javaservice.common.api.ServiceManager;
import oracle.cloudlogic.javaservice.common.api.ServiceManagerFactory;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.cloudlogic.javaservice.common.api.service.ResourceManagerService;
import oracle.cloudlogic.javaservice.common.api.service.resource.CertificateService;
import oracle.cloudlogic.javaservice.common.api.service.resource.KeyStoreManagerService;
import oracle.cloudlogic.javaservice.common.api.service.resource.SSLService;
import oracle.cloudlogic.javaservice.types.CertificateDescription;
import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.ServerBusyException;
import oracle.eclipse.tools.cloud.log.AppLogQueryCriteriaFactory;
import oracle.eclipse.tools.cloud.log.IAppLogQueryCriteria;
import oracle.eclipse.tools.cloud.log.IJobsLogQueryCriteria;
import oracle.eclipse.tools.cloud.log.ISeverityEnumItem;
import oracle.eclipse.tools.cloud.log.IStatusEnumItem;
import oracle.eclipse.tools.cloud.log.JobsLogQueryCriteriaFactory;
import oracle.eclipse.tools.cloud.log.LastType;
import oracle.eclipse.tools.cloud.log.Severity;
import oracle.eclipse.tools.common.util.StringInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NuviaqDeployer implements INuviaqDeployer {
    /**
     * Source of the admin URL, tenant, service name and credentials read by nearly every method;
     * it stays null after the no-argument constructor, so those methods need an instance built
     * with a runtime.
     */
    private OracleCloudRuntime runtime = null;

    /**
     * Read once at construction; when set, a completed first-time deploy also prints the service
     * instance properties and the application URLs to standard error.
     */
    private boolean isDebug = OracleCloudTools.isDebugMode();

    /**
     * Built once by the constructor and then cleared and refilled by setAppLogFilter before each
     * query, so it is only touched while the instance lock is held in listApplicationLogs.
     */
    private ServiceInstanceLogCriteria appLogQueryCriteria;

    /**
     * Maps a job id to its log map (log name to log text). Only jobs that were no longer RUNNING
     * when fetched are stored, so a cached entry is never refreshed.
     */
    private Map<String, Map<String, String>> jobLogCache = new HashMap<>();

    public static final int RECORDS_CHUNK_SIZE = 100;

    /**
     * Both constructors pass through here, so the criteria object always exists even when no
     * runtime is set.
     */
    public NuviaqDeployer() {
        appLogQueryCriteria = ServiceInstanceLogCriteriaFactory.createCriteria();
    }

    @Override
    public void dispose() {
        // Drops every cached job log, so later getJobLogs calls go back to the server.
        jobLogCache.clear();
    }

    /**
     * Chains to the no-argument constructor first so the log criteria object is created before the
     * runtime is stored.
     */
    public NuviaqDeployer(OracleCloudRuntime rt) {
        this();
        runtime = rt;
    }

    @Override
    public Map<String, String> listApplications() throws AuthenticationException, CoreException {
        HashMap<String, String> ret = new HashMap<String, String>();
        // The call installs a JVM-wide default Authenticator for the admin URL and returns the
        // previous default, which the finally block puts back even when the listing fails.
        Authenticator defaultAuthenticator = OracleCloudTools.overrideDefaultAuthenticator(runtime.getAdminUrl(),
                runtime.getUserName(), runtime.getPassword());
        Connection jcsConnection = createConnection();

        try {
            ApplicationManager appManager = jcsConnection.getApplicationManager();
            // Lists the applications of the runtime's own tenant and service, not of arbitrary
            // names passed by a caller.
            List<Application> list = appManager.listApplications(runtime.getTenantName(), runtime.getServiceName());

            for (Application adt : list) {
                // Keys by application name, so a repeated name keeps only the last entry; the
                // value is the type in lower case, for example WAR becomes "war".
                ret.put(adt.getApplicationName(), adt.getType().toString().toLowerCase());
            }

            return ret;

        } catch (oracle.cloud.paas.exception.AuthenticationException ae) {
            // Converts the PaaS client's authentication failure into the plugin's own
            // AuthenticationException so callers can tell bad credentials apart from other errors.
            throw new AuthenticationException(ae.getMessage(), ae);
        } catch (Exception ae) {
            // Other failures are only logged in debug mode and then rethrown unchanged.
            if (OracleCloudTools.isDebugMode()) {
                CloudPlugin.log(ae);
            }
            throw ae;
        } finally {
            // Restoring the old default first and releasing the connection second happens on
            // success and on every exception path.
            Authenticator.setDefault(defaultAuthenticator);
            jcsConnection.release();
        }

    }

    /**
     * Unlike listApplications, this listing leaves the default Authenticator unchanged.
     */
    @Override
    public Map<String, Library> listLibraries() throws AuthenticationException, CoreException {
        Map<String, Library> ret = new HashMap<String, Library>();

        Connection jcsConnection = createConnection();
        LibraryManager libManager = jcsConnection.getLibraryManager();

        try {
            List<Library> list = libManager.listLibraries(runtime.getTenantName(), runtime.getServiceName());
            for (Library lib : list) {
                // Keyed by the versioned name, the same key undeployLibrary uses to check whether
                // a library is present.
                ret.put(lib.getVersionedName(), lib);
            }
            return ret;
        } catch (oracle.cloud.paas.exception.AuthenticationException ae) {
            throw new AuthenticationException(ae.getMessage(), ae);

        } finally {
            jcsConnection.release();
        }
    }

    /**
     * Create a connection
     * 
     * @return
     * @throws CoreException
     */
    private Connection createConnection() throws CoreException {
        Connection jcsConnection;

        // The runtime's URL and credentials are read together under the instance lock, the same
        // monitor held for the whole of listApplicationLogs.
        synchronized (this) {
            String userName = runtime.getUserName();

            jcsConnection = createConnection(runtime.getAdminUrl(), runtime.getTenantName(), userName,
                    runtime.getPassword());
        }
        return jcsConnection;
    }

    /**
     * Builds an endpoint URL from adminUrl and opens a connection for the given identity domain
     * and user; the caller owns the returned connection and must release it.
     */
    public static Connection createConnection(String adminUrl, String identityDomain, String userName, String password)
            throws CoreException {
        try {
            URL endpoint = new URL(adminUrl);
            Connection connection = ConnectionFactory.createConnection(endpoint, identityDomain, userName, password);

            return connection;
        } catch (MalformedURLException e) {
            // MalformedURLException is caught before the general Exception handler so a bad admin
            // URL gets its own "Malformed URL" message rather than the generic connection error.
            throw new CoreException(CloudPlugin.createErrorStatus("Malformed URL", e));
        } catch (Exception e) {
            // Any other failure while opening the connection is wrapped into a CoreException with
            // an error status, so callers only ever see CoreException from here.
            throw new CoreException(CloudPlugin.createErrorStatus(
                    "Error connecting to Java Cloud Service admin endpoint", e));
        }

    }

    @Override
    public String getAssociatedDBServiceName() throws CoreException {
        Connection jcsConnection = createConnection();
        try {
            ApplicationManager appManager = jcsConnection.getApplicationManager();
            ServiceInstance sii = appManager.describeServiceInstance(runtime.getTenantName(), runtime.getServiceName());

            for (Association asso : sii.getAssociations()) {
                // Returns the target instance name of the first association whose target service
                // type is DATABASE, in the order the service instance reports them.
                if (asso.getTargetServiceType().equals(ServiceType.DATABASE)) {
                    return asso.getTargetInstanceName();
                }

            }
            // No database association found, so the caller receives null rather than an exception.
            return null;
        } finally {
            jcsConnection.release();
        }

    }

    /**
     * Checks a set of credentials that need not belong to this runtime: success means listing the
     * applications of the given tenant and service did not throw.
     */
    @Override
    public IStatus pingCloudService(String tenantName, String serviceName, String userName, String password,
            String adminUrl) throws AuthenticationException, CoreException {

        // Uses the supplied URL and credentials rather than the runtime's, and the previous
        // default Authenticator is restored in the finally block.
        Authenticator defaultAuthenticator = OracleCloudTools.overrideDefaultAuthenticator(adminUrl, userName, password);
        Connection conn = null;
        try {
            conn = createConnection(adminUrl, tenantName, userName, password);
            ApplicationManager appMge = conn.getApplicationManager();
            // The result is discarded; the call serves only to prove the endpoint is reachable and
            // the credentials are accepted.
            appMge.listApplications(tenantName, serviceName);

        } catch (ClientHandlerException ce) {
            ce.printStackTrace();
            // A Jersey ClientHandlerException comes from the HTTP transport layer, so the message
            // adds advice about proxy settings and the IPv4 stack property.
            String msg = "Error connecting to Cloud endpoint:" + ce.getMessage();
            msg += ". Please check your proxy settings and set -Djava.net.preferIPv4Stack=true in eclipse.ini if you are running Eclipse on JRE 1.7";
            throw new CoreException(CloudPlugin.createErrorStatus(msg, ce));

        } catch (oracle.cloud.paas.exception.AuthenticationException ae) {
            throw new AuthenticationException(ae.getMessage(), ae);
        } catch (Exception e) {
            throw new CoreException(CloudPlugin.createErrorStatus(e.getMessage(), e));

        } finally {
            // conn stays null when createConnection itself throws, so the guard avoids releasing a
            // connection that was never opened.
            if (conn != null) {
                conn.release();
            }
            Authenticator.setDefault(defaultAuthenticator);
        }

        // Reached only when no exception escaped; every failure above is thrown, never returned as
        // a status.
        return Status.OK_STATUS;

    }

    @Override
    public IStatus deploy(String moduleName, String archivePath, IProgressMonitor monitor)
            throws AuthenticationException, CoreException {

        // deploy and redeploy each check the server listing and hand over to the other, so deploy
        // only submits a new deployment for a module name not yet on the server.
        Map<String, String> modulesOnServer = listApplications();
        if (modulesOnServer.get(moduleName) != null) {
            return redeploy(moduleName, archivePath, monitor);
        }

        Connection jcsConnection = createConnection();
        ApplicationManager appManager = jcsConnection.getApplicationManager();

        InputStream fis = null;
        try {
            monitor.subTask("Deploy " + moduleName);

            // The archive type is chosen from the file name: a name ending in "ear", such as
            // app.ear, is deployed as EAR, and every other name, such as app.war, as WAR.
            File file = new File(archivePath);
            fis = new FileInputStream(file);
            ApplicationType type = ApplicationType.WAR;
            if (file.getName().endsWith("ear")) {
                type = ApplicationType.EAR;
            }

            String tenantName = runtime.getTenantName();
            String serviceName = runtime.getServiceName();
            Job submittedJob = appManager.deployApplication(tenantName, serviceName, moduleName, type, fis);

            String jobId = submittedJob.getJobId();
            JobStatus status = submittedJob.getStatus();
            String msg = "Waiting for job " + jobId;
            msg += ". Check publishing status using Oracle Cloud Java Service Logs.";
            monitor.subTask(msg);

            // A do-while so the status returned with the submitted job is checked before any wait;
            // a job already terminal on submission returns at once.
            do {
                // FAILED, COMPLETE and CANCELLED are the terminal states; any other state keeps
                // the loop polling.
                if (status.equals(JobStatus.FAILED) || status.equals(JobStatus.COMPLETE)
                        || status.equals(JobStatus.CANCELLED)) {
                    if (status.equals(JobStatus.FAILED)) {
                        // The logs of the failed job, joined by fetchJobLog, become the message of
                        // the exception attached to the error status.
                        String msg1 = fetchJobLog(appManager, submittedJob);
                        IStatus r = CloudPlugin.createErrorStatus(
                                "Deployment to Oracle Cloud failed, please check Error Log for detail.",
                                new Exception(msg1));
                        return r;

                    } else if (isDebug) {

                        // Debug-only diagnostics after success; they print to standard error and
                        // do not change the returned status.
                        ServiceInstance serviceIns = appManager.describeServiceInstance(runtime.getTenantName(),
                                runtime.getServiceName());

                        for (Property p : serviceIns.getProperties()) {
                            System.err.println(p.getName() + "=" + p.getValue());
                        }

                        Application app = appManager.describeApplication(tenantName, serviceName, moduleName);
                        List<String> appUrl = app.getApplicationUrls();
                        System.err.println(appUrl);
                    }
                    return Status.OK_STATUS;
                }
                // Each poll adds 20 units of work to the monitor; the loop does not bound the
                // total it reports.
                monitor.worked(20);
                // Waits one second between polls, for example about 30 describeJob calls for a job
                // that takes 30 seconds.
                Thread.sleep(1000);
                submittedJob = appManager.describeJob(jobId);
                status = submittedJob.getStatus();
            } while (!monitor.isCanceled());

            // Reached only when the monitor was canceled after a poll; the remote job is not
            // canceled by this method.
            return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud canceled", null);

        } catch (ResourceBusyException re) {
            // ResourceBusyException is caught before ManagerException, so a busy service instance
            // is thrown as a CoreException instead of being returned as a status.
            ServerBusyException se = new ServerBusyException("Cloud server instance is busy", re);
            Job activeJob = re.getActiveJob();

            String msg = "Cloud server instance is busy. ";
            // With an active job the message names its id; without one it suggests the service
            // instance may have been disabled.
            if (activeJob != null) {
                msg += "The active job id is " + activeJob.getJobId() + ". "
                        + "Please wait for the running job finishes and try later.";
            } else {
                msg += "The service instance may have been disabled.";
            }

            throw new CoreException(CloudPlugin.createErrorStatus(msg, se));
        } catch (ManagerException me) {
            // Other manager failures are turned into a returned error status, with job logs
            // attached when the message names a job.
            return handleNuviaqException(appManager, me);

        } catch (FileNotFoundException fe) {
            throw new CoreException(CloudPlugin.createErrorStatus("Archive file not found", fe));
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag; control then passes through the finally block
            // and returns the "interrupted" status below.
            Thread.currentThread().interrupt();
        } finally {
            closeQuietly(fis);
            jcsConnection.release();
        }

        // Only the InterruptedException path arrives here, since every other path returns or
        // throws inside the try block.
        return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud interrupted", null);

    }

    @Override
    public IStatus redeploy(String moduleName, String archivePath, IProgressMonitor monitor)
            throws AuthenticationException, CoreException {
        // The reverse of deploy's check: a module not yet on the server is handed to deploy
        // instead of being redeployed.
        Map<String, String> modulesOnServer = listApplications();
        if (modulesOnServer.get(moduleName) == null) {
            return deploy(moduleName, archivePath, monitor);
        }

        Connection jcsConnection = createConnection();
        ApplicationManager appManager = jcsConnection.getApplicationManager();

        monitor.subTask("Redeploy " + moduleName);

        FileInputStream fis = null;
        try {
            File file = new File(archivePath);
            fis = new FileInputStream(file);

            String tenantName = runtime.getTenantName();
            String serviceName = runtime.getServiceName();
            // The redeploy request carries no archive type; only the module name and the archive
            // stream are sent.
            Job submittedJob = appManager.redeployApplication(tenantName, serviceName, moduleName, fis);

            String jobId = submittedJob.getJobId();
            String msg = "Waiting for job " + jobId;
            msg += ". Check publishing status using Oracle Cloud Java Service Logs.";

            monitor.subTask(msg);

            JobStatus status = submittedJob.getStatus();
            // Same polling rule as deploy, without the debug printout on success.
            do {
                if (status.equals(JobStatus.FAILED) || status.equals(JobStatus.COMPLETE)
                        || status.equals(JobStatus.CANCELLED)) {
                    if (status.equals(JobStatus.FAILED)) {
                        String msg1 = fetchJobLog(appManager, submittedJob);
                        IStatus r = CloudPlugin.createErrorStatus(
                                "Deployment to Oracle Cloud failed, please check Error Log for detail.",
                                new Exception(msg1));
                        return r;
                    }
                    return Status.OK_STATUS;
                }
                monitor.worked(20);
                Thread.sleep(1000);
                submittedJob = appManager.describeJob(jobId);
                status = submittedJob.getStatus();
            } while (!monitor.isCanceled());

            return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud canceled", null);

        } catch (ResourceBusyException re) {
            ServerBusyException se = new ServerBusyException("Cloud server instance is busy", re);
            Job activeJob = re.getActiveJob();
            // The busy message names the active job id when one exists, otherwise it says the
            // instance may be disabled.
            String msg = (activeJob != null) ? "The active job id is " + activeJob.getJobId()
                    : "The service instance may have been disabled";
            throw new CoreException(CloudPlugin
                    .createErrorStatus("Cloud server instance is busy. " + msg
                            + ". Please wait for the running job finishes and try later.", se));
        } catch (ManagerException me) {
            // Accepts any JobManager, so the same handler serves application managers and library
            // managers.
            return handleNuviaqException(appManager, me);

        } catch (FileNotFoundException fe) {
            throw new CoreException(CloudPlugin.createErrorStatus("Archive file not found", fe));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            closeQuietly(fis);
            jcsConnection.release();
        }

        return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud interrupted", null);

    }

    /**
     * Closes a possibly null stream and logs, rather than throws, an IOException so a close
     * failure cannot replace the result of the finally block's caller.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                CloudPlugin.log(e);
            }
        }
    }

    /**
     * Handle NuviaqException, try to find out the reason of deployment failure, and return an appropriate IStatus
     * 
     * @param appManager
     * @param me
     * @return
     */
    private IStatus handleNuviaqException(JobManager appManager, ManagerException me) {
        // Assumes the exception message is not null.
        String msg = me.getMessage();
        IStatus r = null;
        // A job id is looked for only when the marker appears after position 0; a message without
        // it, or starting with it, falls to the plain error status.
        int n = msg.indexOf("describeJob(");
        if (n > 0) {
            me.printStackTrace();

            // Takes the text after the marker, for example "request describeJob(4711) failed"
            // gives "4711) failed".
            String jobId = msg.substring(n + "describeJob(".length());
            // Cuts at the first closing parenthesis, so "4711) failed" becomes the job id "4711".
            jobId = jobId.substring(0, jobId.indexOf(')'));

            // Looks the job up again by id so its logs can be fetched and attached to the status.
            Job errorType = appManager.describeJob(jobId);
            String error = fetchJobLog(appManager, errorType);

            r = CloudPlugin.createErrorStatus("Deployment to Oracle Cloud failed, please check Error Log for detail.",
                    new Exception(error));

        } else {
            // Without a job id the original ManagerException is attached directly as the status
            // exception.
            r = CloudPlugin.createErrorStatus("Deployment to Oracle Cloud failed, please check Error Log for detail.",
                    me);
        }

        return r;
    }

    /**
     * Undeploying a module the server does not list counts as success and contacts nothing
     * further.
     */
    @Override
    public IStatus undeploy(String moduleName, IProgressMonitor monitor) throws AuthenticationException, CoreException {
        Map<String, String> modules = listApplications();
        // The server listing is read first, so this check costs one extra connection before the
        // undeploy connection is opened.
        if (modules.get(moduleName) == null) {
            return Status.OK_STATUS;
        }

        Connection jcsConnection = createConnection();
        ApplicationManager appManager = jcsConnection.getApplicationManager();

        Application adt = new Application();

        adt.setApplicationName(moduleName);

        try {
            String tenantName = runtime.getTenantName();
            String serviceName = runtime.getServiceName();
            // Submits the undeploy job; the wait loop below follows the same terminal-state rule
            // as deploy.
            Job submittedJob = appManager.undeployApplication(tenantName, serviceName, moduleName);

            String jobId = submittedJob.getJobId();
            JobStatus status = submittedJob.getStatus();
            String msg = "Waiting for job " + jobId;
            msg += ". Check publishing status using Oracle Cloud Java Service Logs.";
            monitor.subTask(msg);

            do {
                if (status.equals(JobStatus.FAILED) || status.equals(JobStatus.COMPLETE)
                        || status.equals(JobStatus.CANCELLED)) {
                    if (status.equals(JobStatus.FAILED)) {
                        String msg1 = fetchJobLog(appManager, submittedJob);

                        IStatus r = CloudPlugin.createErrorStatus(
                                "Undeployment to Oracle Cloud failed, please check Error Log for detail.",
                                new Exception(msg1));
                        return r;
                    }
                    return Status.OK_STATUS;
                }
                monitor.worked(20);
                Thread.sleep(1000);
                submittedJob = appManager.describeJob(jobId);
                status = submittedJob.getStatus();
            } while (!monitor.isCanceled());

            // The cancel message reuses the deployment wording even though this is an undeploy.
            return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud canceled", null);

        } catch (ResourceBusyException re) {
            ServerBusyException se = new ServerBusyException("Cloud server instance is busy", re);
            Job activeJob = re.getActiveJob();
            String msg = (activeJob != null) ? "The active job id is " + activeJob.getJobId()
                    : "The service instance may have been disabled";
            throw new CoreException(CloudPlugin
                    .createErrorStatus("Cloud server instance is busy. " + msg
                            + ". Please wait for the running job finishes and try later.", se));

        } catch (ManagerException me) {
            return handleNuviaqException(appManager, me);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            jcsConnection.release();
        }

        // Only an interrupted sleep leads here, after the flag has been restored.
        return CloudPlugin.createErrorStatus("Undeployment from Oracle Cloud interrupted", null);

    }

    /**
     * Fetch the contents of job logs as a string
     * 
     * @param appManager
     * @param job
     * @return
     */
    private String fetchJobLog(JobManager appManager, Job job) {
        // The log map is ordered as the server listed the logs, and the text is built in that same
        // order.
        Map<String, String> logsMap;

        logsMap = getJobLogs(appManager, job);

        StringBuilder msg = new StringBuilder();

        // Each log becomes a bracketed name line followed by its content, for example
        // "[server.log]\n" plus the text; nothing is added between one log's content and the next
        // header.
        for (Map.Entry<String, String> entry : logsMap.entrySet()) {

            msg.append("[");
            msg.append(entry.getKey());
            msg.append("]");
            msg.append("\n");
            msg.append(entry.getValue());

        }

        return msg.toString();
    }

    /**
     * Reads every log of a job into memory, keyed by log name in listing order; a log whose fetch
     * fails is printed and left out, so the map can be partial or empty.
     */
    private Map<String, String> getJobLogs(JobManager appManager, Job job) {
        // LinkedHashMap keeps the server's log order, which fetchJobLog and the cache both
        // preserve.
        Map<String, String> ret = new LinkedHashMap<>();

        // The job id comes from the Job object, so a Job refreshed by describeJob works as well as
        // the one returned on submission.
        for (Log log : appManager.listJobLogs(job.getJobId())) {

            try {

                StringBuilder msg = new StringBuilder();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Streams the log body into an in-memory buffer; large logs are held whole in
                // memory.
                appManager.fetchJobLog(job.getJobId(), log.getName(), bos);

                // The bytes are decoded as UTF-8 whatever encoding the server used.
                String logContent = new String(bos.toByteArray(), StandardCharsets.UTF_8);

                msg.append(logContent);
                bos.close();

                ret.put(log.getName(), msg.toString());
            } catch (Exception e) {
                // A failure on one log does not stop the others from being fetched.
                e.printStackTrace();
            }

        }

        return ret;

    }

    /**
     * Builds one string map per job with the keys jobId, startTime, endTime, duration,
     * lastUpdateTime, status, operation and application, newest start time first; server errors
     * yield a partial or empty list instead of an exception.
     */
    @Override
    public List<Map<String, String>> listJobs() throws CoreException {

        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        Connection jcsConnection = createConnection();
        ApplicationManager appManager = jcsConnection.getApplicationManager();
        try {
            // Filters come from the plugin's job log query preferences; a null criteria object
            // means no filter beyond tenant and service.
            IJobsLogQueryCriteria criteria = JobsLogQueryCriteriaFactory.getInstance();

            JobQueryBuilder builder = JobQueryBuilder.createBuilder();
            builder.identityDomain(runtime.getTenantName());
            builder.service(runtime.getServiceName());

            // Each preference is optional: a null application or limit is simply not applied.
            if (criteria != null) {
                String application = criteria.getApp().content();
                if (application != null) {
                    builder.application(application);
                }

                Integer limit = criteria.getLimit().content();
                if (limit != null) {
                    builder.limit(limit);
                }

                for (IStatusEnumItem item : criteria.getStatus()) {
                    // The preference item's text must equal a JobStatus constant name; otherwise
                    // valueOf throws, the catch below prints it and an empty list is returned.
                    builder.status(JobStatus.valueOf(item.getItem().content()
                            .toString()));
                }

            }

            // The query always targets the runtime's tenant and service, with any preference
            // filters added on top.
            List<Job> jobs = appManager.listJobs(builder.build());
            for (Job job : jobs) {
                HashMap<String, String> jobInfo = new HashMap<String, String>();
                // The job id is trimmed of surrounding whitespace before it is stored.
                String id = job.getJobId().trim();
                jobInfo.put("jobId", id);

                // A fresh formatter per job; SimpleDateFormat is not thread-safe, so it is not
                // shared.
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
                Date startTime = job.getStartedOn();
                // A missing start time becomes the all-zero placeholder string, which sorts before
                // any real timestamp.
                String startTimeStr = (startTime != null) ? df2.format(startTime) : "0000-00-00 00:00:00 PST";
                jobInfo.put("startTime", startTimeStr);

                Date endTime = job.getEndedOn();
                String endTimeStr = (endTime != null) ? df2.format(endTime) : "0000-00-00 00:00:00 PST";
                jobInfo.put("endTime", endTimeStr);

                // Duration is in whole seconds and 0 when either end is missing, for example start
                // 10:00:00 and end 10:01:30 give 90000 ms, so "90".
                long duration = (endTime != null && startTime != null) ? ((endTime.getTime() - startTime.getTime()) / 1000)
                        : 0;
                jobInfo.put("duration", Long.toString(duration));

                Date lastUpdate = job.getUpdatedOn();
                String lastUpdateTimeStr = (lastUpdate != null) ? df2.format(lastUpdate) : "0000-00-00 00:00:00 PST";
                jobInfo.put("lastUpdateTime", lastUpdateTimeStr);
                jobInfo.put("status", job.getStatus().name());
                jobInfo.put("operation", job.getOperation());
                jobInfo.put("application", job.getApplicationName());
                ret.add(jobInfo);
            }
            // Sorting the formatted strings is chronological because the year-to-second fields
            // come first at fixed width; reversing afterwards puts the newest job first and the
            // placeholder entries last.
            Collections.sort(ret, new Comparator<Map<String, String>>() {

                @Override
                public int compare(Map<String, String> o1, Map<String, String> o2) {
                    String d1 = o1.get("startTime");
                    String d2 = o2.get("startTime");
                    return d1.compareTo(d2);
                }
            });

            // Let newest job log on top
            Collections.reverse(ret);

        } catch (ManagerException e1) {
            // ignored
        } catch (Throwable e1) {
            // Any other failure, including an unknown status name from the preferences, is only
            // printed; the method still returns what it has built.
            e1.printStackTrace();
        } finally {
            jcsConnection.release();
        }

        // Callers get an empty list rather than an exception when listing fails after the
        // connection is open.
        return ret;

    }

    /**
     * Queries the service instance logs with the current preference filters and returns one map
     * per record with timestamp, severity, message, details and level, newest first.
     */
    @Override
    public List<Map<String, String>> listApplicationLogs() throws CoreException {
        // The whole method holds the instance lock because the shared criteria object is cleared
        // and refilled by setAppLogFilter; two unlocked queries could mix their filters.
        synchronized (this) {

            List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
            Connection jcsConnection = createConnection();
            ApplicationManager appManager = jcsConnection.getApplicationManager();

            try {
                // Filters must be rebuilt before the query, since the criteria object still holds
                // the previous call's settings.
                setAppLogFilter();
                // The JAXB context is created on every call, for the record list type only.
                JAXBContext jaxbContext = JAXBContext.newInstance(ApplicationLogRecords.class);
                String idDomainName = runtime.getTenantName();
                String serviceName = runtime.getServiceName();
                StringBuffer sb = new StringBuffer();

                try (BufferedReader br = new BufferedReader(new InputStreamReader(appManager.queryServiceInstanceLogs(
                        idDomainName, serviceName, appLogQueryCriteria), StandardCharsets.UTF_8));) {

                    // readLine strips line breaks, so the XML is joined into a single line before
                    // parsing.
                    String line = br.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = br.readLine();
                    }
                }

                String logs = sb.toString();
                // Wrapping each suppl_detail body in a CDATA section lets characters such as < and
                // & in the detail text pass the XML parser as plain text.
                logs = logs.replace("<suppl_detail>", "<suppl_detail><![CDATA[");
                logs = logs.replace("</suppl_detail>", "]]></suppl_detail>");

                // The edited text is parsed into the record list type from an in-memory stream.
                ApplicationLogRecords records = (ApplicationLogRecords) jaxbContext.createUnmarshaller().unmarshal(
                        new StringInputStream(logs));

                List<ApplicationLogRecord> list = records.getMsg();
                for (ApplicationLogRecord r : list) {
                    HashMap<String, String> logInfo = new HashMap<String, String>();
                    Date timestamp = r.getDateTime();

                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
                    // Timestamps use the same pattern as the job list, so the string sort below is
                    // chronological.
                    String newDateStr = df2.format(timestamp);
                    logInfo.put("timestamp", newDateStr);
                    logInfo.put("severity", r.getType());
                    // message holds the record text alone, while details is the same text followed
                    // by a newline and the supplementary detail when one exists.
                    StringBuffer text = new StringBuffer(r.getText());

                    logInfo.put("message", text.toString());
                    // Records without supplementary detail get identical message and details
                    // values.
                    if (r.getSuppl_detail() != null) {
                        text.append("\n" + r.getSuppl_detail());
                    }
                    logInfo.put("details", text.toString());
                    logInfo.put("level", r.getLevel());
                    ret.add(logInfo);

                }
                // Sorts ascending by formatted timestamp and then reverses, so the newest log
                // record comes first.
                Collections.sort(ret, new Comparator<Map<String, String>>() {

                    @Override
                    public int compare(Map<String, String> o1, Map<String, String> o2) {
                        String d1 = o1.get("timestamp");
                        String d2 = o2.get("timestamp");
                        return d1.compareTo(d2);
                    }
                });
                // Reversal also reverses the relative order of records with the same second-level
                // timestamp.
                Collections.reverse(ret);

            } catch (ManagerException me) {
                // Errors are logged rather than thrown, and the list collected so far is still
                // returned.
                CloudPlugin.log(new CoreException(CloudPlugin.createErrorStatus(
                        "Error loading Cloud service instance log", me)));
            } catch (Throwable e) {
                CloudPlugin.log(new CoreException(CloudPlugin.createErrorStatus(
                        "Error loading Cloud service instance log",
                        (e instanceof Exception) ? (Exception) e : new Exception(e))));
            } finally {
                jcsConnection.release();
            }
            // Returned inside the synchronized block, so the lock is held until the list is ready.
            return ret;
        }

    }

    /**
     * Update application log search criteria according to runtime preference setting
     */
    private void setAppLogFilter() {
        // Clearing first means filters from a previous query never carry over into this one.
        appLogQueryCriteria.clear();

        // Reads the application log preferences stored for this runtime.
        IAppLogQueryCriteria criteriaPref = AppLogQueryCriteriaFactory.getInstance(runtime);

        // A null limit leaves the number of returned records to the server.
        Integer limit = criteriaPref.getLimit().content();
        if (limit != null) {
            appLogQueryCriteria.limit(limit);
        }

        // Every selected severity is added, so several severities widen the query to all of them.
        for (ISeverityEnumItem item : criteriaPref.getSeverities()) {
            appLogQueryCriteria.severity(item.getItem().content().toString());

        }

        String appName = criteriaPref.getApp().content();
        // Blank or whitespace-only application names are ignored instead of filtering on an empty
        // name.
        if (appName != null && appName.trim().length() > 0) {
            appLogQueryCriteria.application(appName);
        }

        String value = criteriaPref.getContain().content();
        if (value != null && value.trim().length() > 0) {
            // The text is split on commas without trimming, for example "error,timeout" adds the
            // two terms "error" and "timeout", while "a, b" adds "a" and " b" with its leading
            // space.
            String[] vals = value.split(",");
            for (String s : vals) {
                appLogQueryCriteria.contains(s);
            }
        }

        // A time window is applied only when a last value is set; it ends now and starts that many
        // units earlier.
        Integer last = criteriaPref.getLastValue().content();
        if (last != null) {
            int lastSize = last.intValue();
            LastType lastType = criteriaPref.getLastType().content();
            Calendar c = Calendar.getInstance();
            Date starttime = null;
            Date endtime = new Date();
            c.setTime(endtime);
            // For example a last value of 3 with type HOUR moves the calendar back three hours, so
            // the query covers the three hours up to now.
            switch (lastType) {
            case MINUTE:
                c.add(Calendar.MINUTE, -lastSize);
                starttime = c.getTime();
                break;
            case HOUR:
                c.add(Calendar.HOUR, -lastSize);
                starttime = c.getTime();
                break;
            case DAY:
                c.add(Calendar.DAY_OF_MONTH, -lastSize);
                starttime = c.getTime();
                break;
            case MONTH:
                c.add(Calendar.MONTH, -lastSize);
                starttime = c.getTime();
                break;
            case YEAR:
                c.add(Calendar.YEAR, -lastSize);
                starttime = c.getTime();
                break;
            default:
                break;
            }

            // A type matched by no case leaves starttime null, and then no time bounds are added
            // at all.
            if (starttime != null) {
                appLogQueryCriteria.after(starttime);
                appLogQueryCriteria.before(endtime);
            }
        }

        // Asks for XML output, which listApplicationLogs parses with JAXB.
        appLogQueryCriteria.returnXML();

    }

    /**
     * Return job logs if there are logs for given job id
     * 
     * @param jobId
     * @return an empty map if there is no available logs for given job id
     * @throws CoreException
     */
    @Override
    public Map<String, String> getJobLogs(String jobId) throws CoreException {

        // A cache hit returns the stored map itself without contacting the server.
        if (jobLogCache.containsKey(jobId)) {
            return jobLogCache.get(jobId);
        }

        Connection jcsConnection = createConnection();
        ApplicationManager appManager = jcsConnection.getApplicationManager();
        Map<String, String> logs;
        try {
            Job job = appManager.describeJob(jobId);
            logs = getJobLogs(appManager, job);
            // Logs of a still running job are returned but not cached, so the next call fetches
            // them again.
            if (!job.getStatus().equals(JobStatus.RUNNING)) {
                jobLogCache.put(jobId, logs);
            }
        } catch (ManagerException e) {
            // An unknown job or a server failure yields an empty map rather than an exception.
            return Collections.emptyMap();
        } finally {
            jcsConnection.release();
        }
        return logs;
    }

    /**
     * Return information of given application.
     * 
     * @param tenantName
     * @param serviceName
     * @param name
     * @return
     * @throws CoreException
     */
    @SuppressWarnings("rawtypes")
    @Override
    public HashMap describeApplication(String tenantName, String serviceName, String name) throws CoreException {
        // Returns a raw map with the keys Name, Type, URLs, Properties and State for the given
        // tenant, service and application.
        Connection jcsConnection = createConnection();
        try {
            ApplicationManager appManager = jcsConnection.getApplicationManager();
            HashMap ret = new HashMap();

            Application app = appManager.describeApplication(tenantName, serviceName, name);
            String appName = app.getApplicationName();
            // A null application name is stored as an empty string.
            ret.put("Name", (appName == null) ? "" : appName);
            ret.put("Type", app.getType().toString());
            // A null URL list is replaced by an empty list, so callers can iterate the value
            // without a null check.
            ret.put("URLs", (app.getApplicationUrls() == null) ? new ArrayList<String>() : app.getApplicationUrls());

            HashMap<String, String> kv = new HashMap<String, String>();
            for (Property p : app.getProperties()) {
                kv.put(p.getName(), p.getValue());
            }

            ret.put("Properties", kv);
            // Type and State are stored as their toString text, not as the enum values.
            ret.put("State", app.getState().toString());

            return ret;
        } finally {
            jcsConnection.release();
        }

    }

    /**
     * Returns only the names of the runtime's data sources, in the order the server lists them.
     */
    @Override
    public List<String> listDataSources() throws CoreException {
        List<String> ret = new ArrayList<>();

        Connection jcsConnection = createConnection();
        try {
            ApplicationManager appManager = jcsConnection.getApplicationManager();
            List<DataSource> dss = appManager.listDataSources(runtime.getTenantName(), runtime.getServiceName());
            for (DataSource ds : dss) {
                ret.add(ds.getName());
            }
        } finally {
            jcsConnection.release();
        }

        return ret;
    }

    /**
     * Expects six arguments: admin URL, identity domain, user, password, then the tenant and
     * service names passed to listApplications.
     */
    public static void main(String[] args) throws CoreException {

        // Set before any connection is opened so the JVM prefers IPv4 for the requests.
        System.setProperty("java.net.preferIPv4Stack", "true");
        final String adminUrl = args[0];
        final String identityDomain = args[1];
        final String user = args[2];
        final String passwd = args[3];
        final String sg = args[4];
        final String si = args[5];
        // Routes HTTPS traffic through a fixed proxy host and port set as system properties.
        System.setProperty("https.proxyHost", "proxy.corp.example");
        System.setProperty("https.proxyPort", "80");
        // The thread polls without end; it is created by the main thread, so it is not a daemon
        // and keeps the JVM alive after main returns.
        Thread t = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {

                        Connection conn = createConnection(adminUrl, identityDomain, user, passwd);
                        ApplicationManager appManager = conn.getApplicationManager();
                        List<Application> apps = appManager.listApplications(sg, si);
                        System.out.println("Total applications " + apps.size());
                        // Releases the application manager obtained from this connection.
                        appManager.release();

                        // One listing every five seconds when the call succeeds.
                        Thread.sleep(5000);

                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // After a failure the loop still waits five seconds before retrying;
                            // an interrupt during that wait is ignored.
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                        }
                    }

                }

            }
        };

        t.start();

    }

    /**
     * Removing a library the server does not list counts as success.
     */
    @Override
    public IStatus undeployLibrary(Library lib, IProgressMonitor monitor) throws AuthenticationException, CoreException {
        Map<String, Library> modules = listLibraries();
        // Looks the library up by versioned name, the key used by listLibraries.
        if (modules.get(lib.getVersionedName()) == null) {
            return Status.OK_STATUS;
        }

        Connection jcsConnection = createConnection();
        LibraryManager libManager = jcsConnection.getLibraryManager();

        try {
            // The library manager is also a JobManager, so job polling and log fetching use it
            // directly.
            Job submittedJob = libManager.undeployLibrary(lib);

            String jobId = submittedJob.getJobId();

            JobStatus status = submittedJob.getStatus();
            String msg = "Waiting for deployment job " + jobId;
            msg += ". Check the status using Oracle Cloud Java Service Logs.";
            monitor.subTask(msg);

            do {
                if (status.equals(JobStatus.FAILED) || status.equals(JobStatus.COMPLETE)
                        || status.equals(JobStatus.CANCELLED)) {
                    if (status.equals(JobStatus.FAILED)) {
                        String msg1 = fetchJobLog(libManager, submittedJob);
                        IStatus r = CloudPlugin.createErrorStatus(
                                "Undeploy library failed, please check Error Log for detail.", new Exception(msg1));
                        return r;
                    }
                    return Status.OK_STATUS;
                }
                monitor.worked(20);
                Thread.sleep(1000);
                submittedJob = libManager.describeJob(jobId);
                status = submittedJob.getStatus();
            } while (!monitor.isCanceled());

            return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud canceled", null);

        } catch (ResourceBusyException re) {
            ServerBusyException se = new ServerBusyException("Cloud server instance is busy", re);
            Job activeJob = re.getActiveJob();
            String msg = (activeJob != null) ? "The active job id is " + activeJob.getJobId()
                    : "The service instance may have been disabled";
            throw new CoreException(CloudPlugin
                    .createErrorStatus("Cloud server instance is busy. " + msg
                            + ". Please wait for the running job finishes and try later.", se));

        } catch (ManagerException me) {
            return handleNuviaqException(libManager, me);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            jcsConnection.release();
        }

        return CloudPlugin.createErrorStatus("Undeploy library interrupted", null);
    }

    /**
     * Submits the archive as a new library with no check of whether it already exists; this method
     * never closes libraryArchive itself.
     */
    @Override
    public IStatus installLibrary(Library library, InputStream libraryArchive, IProgressMonitor monitor)
            throws AuthenticationException, CoreException {

        Connection jcsConnection = createConnection();
        LibraryManager libManager = jcsConnection.getLibraryManager();
        try {
            // The job is polled through the library manager with the same one-second
            // terminal-state loop as application deployment.
            Job job = libManager.deployLibrary(library, libraryArchive);
            String jobId = job.getJobId();
            JobStatus status = job.getStatus();

            String msg = "Waiting for deployment job " + jobId;
            msg += ". Check the status using Oracle Cloud Java Service Logs.";
            monitor.subTask(msg);

            do {
                if (status.equals(JobStatus.FAILED) || status.equals(JobStatus.COMPLETE)
                        || status.equals(JobStatus.CANCELLED)) {
                    if (status.equals(JobStatus.FAILED)) {
                        String msg1 = fetchJobLog(libManager, job);
                        IStatus r = CloudPlugin.createErrorStatus(
                                "Install library failed, please check Error Log for detail.", new Exception(msg1));
                        return r;
                    }
                    return Status.OK_STATUS;
                }
                monitor.worked(20);
                Thread.sleep(1000);
                job = libManager.describeJob(jobId);
                status = job.getStatus();
            } while (!monitor.isCanceled());

            return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud canceled", null);

        } catch (oracle.cloud.paas.exception.AuthenticationException ae) {
            // Only install and redeploy of libraries translate the client's authentication failure
            // here; a busy instance reaches the ManagerException handler if it is a
            // ManagerException.
            throw new AuthenticationException(ae.getMessage(), ae);
        } catch (ManagerException me) {
            return handleNuviaqException(libManager, me);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            jcsConnection.release();
        }

        return CloudPlugin.createErrorStatus("Install library interrupted", null);
    }

    @Override
    public IStatus redeployLibrary(Library library, InputStream libraryArchive, IProgressMonitor monitor)
            throws AuthenticationException, CoreException {
        // Same flow as installLibrary, but the archive replaces an existing library through
        // redeployLibrary.
        Connection jcsConnection = createConnection();
        LibraryManager libManager = jcsConnection.getLibraryManager();
        try {
            Job job = libManager.redeployLibrary(library, libraryArchive);
            String jobId = job.getJobId();
            JobStatus status = job.getStatus();

            String msg = "Waiting for deployment job " + jobId;
            msg += ". Check the status using Oracle Cloud Java Service Logs.";
            monitor.subTask(msg);

            do {
                if (status.equals(JobStatus.FAILED) || status.equals(JobStatus.COMPLETE)
                        || status.equals(JobStatus.CANCELLED)) {
                    if (status.equals(JobStatus.FAILED)) {
                        String msg1 = fetchJobLog(libManager, job);
                        IStatus r = CloudPlugin.createErrorStatus(
                                "Install library failed, please check Error Log for detail.", new Exception(msg1));
                        return r;
                    }
                    return Status.OK_STATUS;
                }
                monitor.worked(20);
                Thread.sleep(1000);
                job = libManager.describeJob(jobId);
                status = job.getStatus();
            } while (!monitor.isCanceled());

            return CloudPlugin.createErrorStatus("Deployment to Oracle Cloud canceled", null);

        } catch (oracle.cloud.paas.exception.AuthenticationException ae) {
            throw new AuthenticationException(ae.getMessage(), ae);
        } catch (ManagerException me) {
            return handleNuviaqException(libManager, me);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            jcsConnection.release();
        }

        return CloudPlugin.createErrorStatus("Install library interrupted", null);
    }

    /**
     * Builds a service manager for the certificate services from the runtime's URL, user,
     * password, tenant and service name.
     */
    private ServiceManager createServiceManager() throws CoreException {

        String adminUrl = runtime.getAdminUrl();
        String password = runtime.getPassword();
        String identityDoamin = runtime.getTenantName();
        String userName = runtime.getUserName();

        ServiceManager manager;
        try {
            // The tenant and service instance are passed as named properties rather than as
            // arguments.
            Map<String, Object> properties = new HashMap<>();
            properties.put("identitydomain", identityDoamin);
            properties.put("serviceinstance", runtime.getServiceName());

            // The password is handed over as UTF-8 bytes, and the service type is selected by the
            // fixed name given here.
            manager = ServiceManagerFactory.createServiceManager("javacloud-rest", adminUrl, userName,
                    password.getBytes(StandardCharsets.UTF_8), properties);

            return manager;
        } catch (Exception e) {
            // Any failure while creating the manager becomes a CoreException.
            throw new CoreException(CloudPlugin.createErrorStatus("Error initialize SSL settings", e));
        }
    }

    /**
     * 
     * @return SSL trust certificates
     * @throws CoreException
     * @throws ServiceException
     */
    @Override
    public List<CertificateDescription> listSSLCertificates() throws CoreException, ServiceException {
        // Lists the SSL trust certificates through the service chosen by getCertificateService.
        CertificateService c = getCertificateService(CERTIFICATE_SERVICE_TYPE.SSL);
        List<CertificateDescription> list = c.listCertificates();

        return list;

    }

    /**
     * 
     * @return WSS trust certificates
     * @throws CoreException
     * @throws ServiceException
     */
    @Override
    public List<CertificateDescription> listWSSCertificates() throws CoreException, ServiceException {
        // Delegates with null stripe and keystore names; the two-argument form does not read them.
        return listWSSCertificates(null, null);
    }

    /**
     * The WSS stripe name and keystore name are currently not used for getting certificates.
     * 
     * @param stripeName
     * @param keystoreName
     * @return
     * @throws CoreException
     * @throws ServiceException
     */
    public List<CertificateDescription> listWSSCertificates(String stripeName, String keystoreName)
            throws CoreException, ServiceException {

        // Both parameters are ignored; the domain-level trust service is asked for its
        // certificates.
        CertificateService c = getCertificateService(CERTIFICATE_SERVICE_TYPE.OWSM_WSS);
        List<CertificateDescription> list = c.listCertificates();

        return list;

    }

    /**
     * Return WSS or SSL certificate service
     * 
     * @return
     * @throws CoreException
     * @throws ServiceException
     */
    @Override
    public CertificateService getCertificateService(CERTIFICATE_SERVICE_TYPE type) throws CoreException,
            ServiceException {
        // A new service manager is created on every call.
        ServiceManager manager = createServiceManager();
        try {
            // SSL goes through the resource manager's SSL service trust store, OWSM_WSS through
            // the key store manager's domain-level trust service.
            if (type == CERTIFICATE_SERVICE_TYPE.SSL) {
                ResourceManagerService res = manager.getService(ResourceManagerService.class);

                CertificateService c = res.getResourceService(SSLService.class).getSSLTrustService();

                return c;
            } else if (type == CERTIFICATE_SERVICE_TYPE.OWSM_WSS) {
                KeyStoreManagerService res = manager.getService(KeyStoreManagerService.class);
                CertificateService c = res.getDomainLevelTrustService();

                return c;

            }

        } finally {
            // The manager is closed whichever branch runs, including after a service has been
            // chosen for return; an IOException from close is logged, not thrown.
            try {
                manager.close();
            } catch (IOException e) {
                CloudPlugin.log(e);
            }
        }

        // Reached only for a type that is neither SSL nor OWSM_WSS.
        return null;
    }

    @Override
    public Job restartServiceInstance() throws CoreException, ServiceException {

        String identityDomain = runtime.getTenantName();
        String serviceName = runtime.getServiceName();

        Connection jcsConnection = createConnection();
        try {
            ApplicationManager appMgr = jcsConnection.getApplicationManager();

            // Returns the submitted restart job at once without waiting for it; callers can follow
            // it with isJobRunning or isServiceInstanceRestarting.
            Job job = appMgr.restartService(identityDomain, serviceName, true);

            return job;
        } finally {
            jcsConnection.release();
        }
    }

    /**
     * True when any running job of this service has an operation name starting with "Restart".
     */
    @Override
    public boolean isServiceInstanceRestarting() throws CoreException {

        List<Job> list = getRunningJobs();
        for (Job job : list) {
            // The prefix check is case-sensitive, so only operation names starting with exactly
            // "Restart" count.
            if (job.getOperation().startsWith("Restart")) {

                return true;

            }
        }

        return false;

    }

    /**
     * A failed query for running jobs is reported as false, the same answer as for a finished job.
     */
    @Override
    public boolean isJobRunning(String id) {
        try {
            List<Job> list = getRunningJobs();
            for (Job job : list) {
                if (job.getJobId().equals(id)) {

                    return true;

                }
            }
        } catch (CoreException e) {
            // The CoreException is swallowed here, so callers cannot tell a query failure from a
            // job that is not running.
            return false;
        }

        return false;
    }

    /**
     * 
     * @return running jobs for this runtime, could be zero, one or more
     * @throws CoreException
     */
    public List<Job> getRunningJobs() throws CoreException {
        // Queries only jobs in RUNNING state for the runtime's tenant and service.
        String identityDomain = runtime.getTenantName();
        String serviceName = runtime.getServiceName();

        Connection jcsConnection = createConnection();
        ApplicationManager appMgr = jcsConnection.getApplicationManager();
        try {
            // No limit is set on the query, so the list can hold any number of running jobs,
            // including none.
            JobQuery query = JobQueryBuilder.createBuilder().identityDomain(identityDomain).service(serviceName)
                    .status(JobStatus.RUNNING).build();
            List<Job> list = appMgr.listJobs(query);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure of the query is printed and rethrown as a CoreException, while the
            // connection is still released in finally.
            throw new CoreException(CloudPlugin.createErrorStatus("Error querying running jobs", e));
        } finally {
            jcsConnection.release();
        }
    }

}
