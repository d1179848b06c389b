/*
 * Reads a cloud profile's Java Cloud Service instances over the JCS REST API and mirrors them into
 * the profile's instance configs. getServices lists the instances for the identity domain, fetches
 * details for each running one, and creates or updates a config with versions, admin host and
 * port, SSH port, domain and content URLs; validate makes the same listing call only to check that
 * it succeeds. Both build their request from the instances URL that each constructor sets.
 */
package oracle.eclipse.tools.cloud.jaas;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.IJaasInstanceConfig;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.JaasServiceDesc;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.Version;
import org.eclipse.sapphire.modeling.Status;

public class JaasServiceClient
{
    public static final String JSON_CONTENT_TYPE = "application/json";
    /**
     * Null when built from a profile alone; passed into each JaasServiceDesc.
     */
    private CloudConnection connection;
    
    private String jcsRestBase = null;
	/**
	 * Instances endpoint, to which the identity domain and then a service name are appended.
	 */
	private String jcsRestUrl = null;
	private String jcsAdminUrl = null;
	
	private ICloudProfile profile;
	
	public JaasServiceClient(ICloudProfile profile, String restUrlBase)
	{
	    this.connection = null;
		this.jcsRestBase = restUrlBase;		
		this.profile = profile;
		this.jcsRestUrl = restUrlBase + "/jaas/api/v1.1/instances/";
	}
	
	public JaasServiceClient(CloudConnection connection, String restUrlBase, String adminUrl)
	{
		this.connection = connection;
		this.profile = connection.profile();
		
		this.jcsRestBase = restUrlBase;	
		this.jcsAdminUrl = adminUrl;	
		this.jcsRestUrl = restUrlBase + "/jaas/api/v1.1/instances/";
	}

	public List<CloudService> getServices(IProgressMonitor monitor) 
	{			
		List<CloudService> list = new ArrayList<CloudService>();
	    // A disposed profile yields an empty list without any request.
	    if (profile.disposed())
        {
            return list;
        }	    
	    
		String userName = profile.getUser().content();
		String passwd = profile.getPassword().content();
		// Lower-cased for both the client and the URL path; validate uses it unchanged.
		String identityDomain = profile.getIdentityDomain().content().toLowerCase();
				
		ApacheHttpClient client = new ApacheHttpClient(userName, passwd, identityDomain);					

		String url = jcsRestUrl + identityDomain; 			
		
		@SuppressWarnings("deprecation")
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON fields are ignored, so only the keys read below matter.
		mapper.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
		
		try
		{				
			ApacheHttpClient.ResponseData rd = client.doGet(url);
			
			if (rd.statusCode != 200)
			{
				throw new Exception("Error access Java Cloud Service. Status codef = " + rd.statusCode + "\n" + rd.bodyText);
			}
			
			String out = rd.bodyText;
												
			@SuppressWarnings("unchecked")
			Map<String, Object> jaasService = mapper.readValue(out, Map.class);
			@SuppressWarnings("unchecked")
			List<Map<String, String>> services = (List<Map<String, String>>) jaasService.get("services");
			
			// Now for each JCS service get the service configuration
			boolean	foundNew = false;		
    		Iterator it = services.iterator();
			// Stops early if the profile is disposed mid-loop; each service is read as a map keyed
			// by names such as service_name and status.
			while ((it.hasNext()) && ! profile.disposed())
			{	
				String serviceName = null;
				@SuppressWarnings("unchecked")
				Map<String, String> service = (Map<String, String>) it.next();
				
				serviceName = service.get("service_name");
				Map<String, String> serviceInstanceUrls = new HashMap<String, String>();
				serviceInstanceUrls.put("REST", jcsRestBase + "/administration/faces/JaasRunner.jspx");	
				if (jcsAdminUrl != null)
				{
					serviceInstanceUrls.put("ADMIN_CONSOLE", jcsAdminUrl);
				}
				
				// An instance whose status is not Running is listed as not running, with no config
				// attached and no detail request.
				if (! "Running".equals(service.get("status")))
				{
					JaasServiceDesc jaasServDesc = new JaasServiceDesc(connection, serviceName, serviceInstanceUrls);
					jaasServDesc.setRunning(false);
					list.add(jaasServDesc);
					
					continue;
				}
								
				JaasServiceDesc jaasServDesc = new JaasServiceDesc(connection, serviceName, serviceInstanceUrls);						
				list.add(jaasServDesc);
								
				// An existing config is matched by service name; otherwise one is inserted with a
				// time-based id, which marks the profile for saving at the end.
				IJaasInstanceConfig jaas = CloudServices.findJaasInstanceConfig(profile, serviceName);
				
				if (jaas == null)
				{
					foundNew = true;
					
					jaas = profile.getJaasInstances().insert();
					
					// auto-generated ID just for tracking. The server name (JCS instance name) is used to find JCS service instance
					jaas.setId("CLOUD_JAAS_" + System.currentTimeMillis());
					jaas.setName(serviceName);
				}
				
				jaas.setVersion(service.get("version"));
											
				String jcsWlsVersion = service.get("wlsVersion");
				// Keeps only the first three dot-separated parts, e.g. "12.2.1.0.0" becomes
				// "12.2.1"; shorter values are kept whole.
				String[] parts = jcsWlsVersion.split("\\.");
				if (parts.length >= 3)
				{
					jcsWlsVersion = parts[0] + "." + parts[1] + "."  + parts[2];
				}
				jaas.setWlsVersion(jcsWlsVersion);
								
				Version wlsVersion = new Version(jcsWlsVersion);
				// Version 12.2.1 and later sets Java 1.8; older versions leave the Java version as
				// it was.
				if (wlsVersion.compareTo(new Version("12.2.1")) >= 0)
				{
					jaas.setJavaVersion("1.8");
				}

				// get the administration console URL, etc						
				String jcsUrl = url + "/" + serviceName;								
					
				// A failed detail request logs a warning and moves on; the service stays in the
				// list without a config attached.
				rd  = client.doGet(jcsUrl);
				if (rd.statusCode != 200)
				{
					CloudPlugin.logWarning("Error access Java Cloud Service instance " + serviceName, new Exception());
					
					continue;
				}
								
				out = rd.bodyText;
									
				@SuppressWarnings("unchecked")
				Map<String, Object> serviceDetails = (Map<String, Object>) mapper.readValue(out, Map.class);
				String wlsAdminUrl = (String)serviceDetails.get("wls_admin_url");
					
				// Host and port of the WebLogic admin URL become the config's admin host and port;
				// getPort returns -1 when the URL has no explicit port.
				URL adminUrl = new URL(wlsAdminUrl);
				String host = adminUrl.getHost();					
				int port = adminUrl.getPort();					
				
				// Rechecked after the network calls so that a profile disposed meanwhile is not
				// written to.
				if (profile.disposed())
                {
                    break;
                }
				
                jaas.setAdminHost(host);
                jaas.setAdminPort(port);
					
				Integer sshPort = (Integer)serviceDetails.get("wls_deployment_channel_port");
				jaas.setSshPort(sshPort);
				String domainName = (String)serviceDetails.get("domain_name");
				jaas.setDomainName(domainName);
					
				jaasServDesc.setJaasConfig(jaas);
					
				// URL(s) for WebLogic Server Content
				jaas.setContentUrl((String)(serviceDetails.get("content_url")));
				jaas.setSecureContentUrl((String)(serviceDetails.get("secure_content_url")));							
			}
					
			// Only inserts trigger a save; changes to configs that already existed are left
			// unsaved by this method.
			if (foundNew)
			{
				// a new configuration has been added, save the profile
				profile.resource().save();
			}					
		}
		catch (Exception e)
		{
			// Any failure, including a non-200 listing or malformed JSON, discards the partial
			// list and surfaces as an unchecked exception after logging.
			CloudPlugin.log(e);	
			throw new RuntimeException("Error retreiving list of JCS instances.");
		}
		
		return list;
	}

    public Status validate( IProgressMonitor monitor )
    {
        String userName = profile.getUser().content();
        String passwd = profile.getPassword().content();
        // Uses the two-argument client and the identity domain as stored, without lower-casing.
        ApacheHttpClient client = new ApacheHttpClient(userName, passwd);
        
        String identityDomain = profile.getIdentityDomain().content();
        String url = jcsRestUrl + identityDomain; 			
        
        @SuppressWarnings("deprecation")
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        
        try
        {
            ApacheHttpClient.ResponseData rd = client.doGet(url);
            
            if (rd.statusCode != 200)
            {
                throw new Exception("Error access Java Cloud Service. HTTP return code " + rd.statusCode);
            }
            
            String out = rd.bodyText;                    
            
            @SuppressWarnings("unchecked")
            Map<String, Object> jaasService = mapper.readValue(out, Map.class);
            // The listing is parsed only to confirm that a JSON object comes back; its services
            // value is unused.
            jaasService.get("services");
        }
        catch( Exception ex )
        {
            // Any request, status or parsing failure becomes an error status rather than an
            // exception.
            return Status.createErrorStatus( ex );
        }
        
        return Status.createOkStatus();
    }
    
}
