/*
 * Decides whether a profile's user may use a service instance by making one authenticated call
 * suited to the service type, and counts a failure of that call as no permission. hasPermission
 * picks the URL and the check from the type string. Each check either asks a client for a status
 * or lists something on the service. Most checks catch exceptions, log them only in debug mode,
 * and return false. Types without a check, and APEX, count as accessible.
 */
package oracle.eclipse.tools.cloud.tas;

import java.util.List;
import java.util.Map;

import oracle.cloud.messaging.client.MessagingService;
import oracle.cloud.messaging.client.MessagingServiceCredentials;
import oracle.cloud.messaging.client.MessagingServiceFactory;
import oracle.cloud.messaging.client.MessagingServiceNamespace;
import oracle.cloud.messaging.common.Credentials;
import oracle.cloud.paas.api.Connection;
import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.CloudStorageConfig;
import oracle.cloud.storage.CloudStorageFactory;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.jaas.JaasServiceClient;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.server.internal.NuviaqDeployer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

/**
 * Holds static methods only; nothing is kept between calls.
 */
public class ServiceAccessPermissionValidator {

    /**
     * Returns true when the check for the type passes. Most checks get the REST URL, Developer
     * gets the APP URL instead and MobilePortal gets the whole URL map; a missing URL is passed on
     * as null.
     */
    @SuppressWarnings("restriction")
    public static boolean hasPermission(ICloudProfile profile, String serviceType, String serviceName, Map<String, String> serviceInstanceUrls) {
	// When the system property is set to true, every service reports no permission before any URL
	// is read.
	if ("true".equals(System.getProperty("Oracle.Cloud.Debug.SkipTasWorkaround"))) {
	    return false;
	}
	String restUrl = serviceInstanceUrls.get("REST");
	// The elapsed time is measured around the check but printed only in debug mode.
	long t1 = System.currentTimeMillis();
	boolean ret = false;
	switch (serviceType) {
	case "JAAS":
	    ret = validateJaaS(profile, serviceName, restUrl);
	    break;
	case "Storage":
	    boolean isMetered = restUrl != null && restUrl.contains("/Storage-");
	    ret = validateStorageService(profile, serviceName, restUrl, isMetered);
	    break;
	case "Developer":
	    restUrl = serviceInstanceUrls.get("APP");
	    ret = validateDcs(profile, serviceName, restUrl);
	    break;
	case "Messaging":
	    ret = validateMessagingService(profile, serviceName, restUrl);
	    break;
	case "JAVA":
	    ret = validateJcs(profile, serviceName, restUrl);
	    break;
	case "APEX":
	    ret = validateApex(profile, serviceName, restUrl);
	    break;
	case "MobilePortal":
	    ret = validateMcsService(profile, serviceName, serviceInstanceUrls);
	    break;
	case "DBAAS": {
	    ret = validateDBAAS(profile, restUrl);
	    break;
	}
	default:
	    // service types without a specific check are considered accessible
	    ret = true;
	    break;
	}
	long t2 = System.currentTimeMillis();
	if (OracleCloudTools.isDebugMode()) {
	    System.out.println("....Validate " + serviceType + " : " + serviceName + " elapsed time " + (t2 - t1) + "ms");
	}
	return ret;
    }

    @SuppressWarnings("restriction")
    private static boolean validateMcsService(ICloudProfile profile, String serviceName, Map<String, String> serviceInstanceUrls) {
	try {
	    String userConsoleUrl = serviceInstanceUrls.get("USER_CONSOLE");
	    int n = userConsoleUrl.indexOf("/mobileui");
	    if (n > 0) {
		userConsoleUrl = userConsoleUrl.substring(0, n);
	    }
	    String mobileBackend = userConsoleUrl + "/internal-tools/1.0/envs";
	    Status sts = OracleCloudTools.validateMcsConnection(profile, mobileBackend, new NullProgressMonitor());
	    return sts.ok();
	} catch (Exception e) {
	    if (OracleCloudTools.isDebugMode()) {
		CloudPlugin.log(e);
	    }
	    return false;
	}
    }

    /**
     * Unlike most checks it catches nothing, so an exception from the client reaches the caller of
     * hasPermission.
     */
    private static boolean validateJaaS(ICloudProfile profile, String serviceName, String restUrl) {
	JaasServiceClient jaasServiceClient = new JaasServiceClient(profile, restUrl);
	Status sts = jaasServiceClient.validate(new NullProgressMonitor());
	return sts.ok();
    }

    private static boolean validateDBAAS(ICloudProfile profile, String restUrl) {
	Status sts = DBaasRestServices.validate(profile, restUrl);
	return sts.ok();
    }

    private static boolean validateStorageService(ICloudProfile profile, String serviceName, String restUrl, boolean isMetered) {
	String user = profile.getUser().content();
	String passwd = profile.getPassword().content();
	String idDomain = profile.getIdentityDomain().content();
	if (restUrl != null && restUrl.contains("/v1")) {
	    restUrl = restUrl.substring(0, restUrl.indexOf("/v1"));
	}
	if (isMetered) {
	    serviceName = "Storage";
	}
	CloudStorageConfig myConfig = new CloudStorageConfig();
	CloudStorage myConnection = null;
	try {
	    myConfig.setServiceName(serviceName + "-" + idDomain)
		    .setUsername(user)
		    .setPassword(passwd.toCharArray())
		    .setServiceUrl(restUrl);

	    myConnection = CloudStorageFactory.getStorage(myConfig);
	    myConnection.listContainers();
	    return true;
	} catch (Exception e) {
	    if (OracleCloudTools.isDebugMode()) {
		CloudPlugin.log(e);
	    }
	    return false;
	}
    }

    /**
     * A null APP URL returns false before any call; otherwise access means the user holds at least
     * one role in the service.
     */
    private static boolean validateDcs(ICloudProfile profile, String serviceName, String restUrl) {
	try {
	    if (restUrl == null) {
		return false;
	    }
	    List<String> userRoles = DevCloudCore.getUserDcsRoles(restUrl, profile, serviceName, false);
	    if (userRoles.size() > 0) {
		return true;
	    }
	    return false;
	} catch (Exception e) {
	    if (OracleCloudTools.isDebugMode()) {
		CloudPlugin.log(e);
	    }
	    return false;
	}
    }

    /**
     * Any exception while building the SDK service or listing its queues gives false.
     */
    private static boolean validateMessagingService(ICloudProfile profile, String serviceName, String restUrl) {
	try {
	    MessagingServiceFactory factory = MessagingServiceFactory.getInstance();
	    MessagingServiceNamespace ns = new MessagingServiceNamespace(restUrl);
	    String user = profile.getUser().content();
	    String passwd = profile.getPassword().content();
	    Credentials creds = new MessagingServiceCredentials(user, passwd);
	    MessagingService msgService = factory.getMessagingService(ns, creds);
	    msgService.listQueueProperties("");
	    return true;
	} catch (Exception e) {
	    if (OracleCloudTools.isDebugMode()) {
		CloudPlugin.log(e);
	    }
	    return false;
	}
    }

    /**
     * Access means the deployer's connection can list the applications of the named service in the
     * profile's identity domain.
     */
    private static boolean validateJcs(@SuppressWarnings("unused") ICloudProfile profile, @SuppressWarnings("unused") String serviceName, @SuppressWarnings("unused") String restUrl) {
	String user = profile.getUser().content();
	String passwd = profile.getPassword().content();
	String idDomain = profile.getIdentityDomain().content();
	try {
	    Connection conn = NuviaqDeployer.createConnection(restUrl, idDomain, user, passwd);
	    conn.getApplicationManager().listApplications(idDomain, serviceName);

	    return true;
	} catch (Exception e) {
	    if (OracleCloudTools.isDebugMode()) {
		CloudPlugin.log(e);
	    }
	    return false;
	}
    }

    /**
     * APEX makes no call and always counts as accessible.
     */
    private static boolean validateApex(@SuppressWarnings("unused") ICloudProfile profile, @SuppressWarnings("unused") String serviceName, @SuppressWarnings("unused") String restUrl) {
	return true;
    }

}
