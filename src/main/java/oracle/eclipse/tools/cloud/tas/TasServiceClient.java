/*
 * Checks the profile's credentials against a paged REST registry of service registrations for one
 * identity domain, or lists that domain's services as CloudService descriptors. Both validate and
 * getServices build an ApacheHttpClient from the profile's domain, user and password. Each
 * resolves the endpoint from a system-property template, lets the profile's own URL override it,
 * and sends a GET with the same headers and status filters. Each parses the JSON body with Jackson
 * into plain maps and lists. getServices walks pages by offset until the response's hasMore is
 * false, checking profile disposal and monitor cancellation along the way. For DBAAS and JAAS
 * entries it hands off to their own clients, which may add several services per item.
 */
package oracle.eclipse.tools.cloud.tas;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DatabaseBackupServiceDesc;
import oracle.eclipse.tools.cloud.dev.DevServiceDesc;
import oracle.eclipse.tools.cloud.jaas.JaasServiceClient;
import oracle.eclipse.tools.cloud.java.internal.HttpException;
import oracle.eclipse.tools.cloud.messaging.MessagingServiceDesc;
import oracle.eclipse.tools.cloud.profile.ApaasServiceDesc;
import oracle.eclipse.tools.cloud.profile.ComputeServiceDesc;
import oracle.eclipse.tools.cloud.profile.DatabaseServiceDesc;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.JavaServiceDesc;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sapphire.modeling.Status;
import org.osgi.framework.Bundle;

/**
 * This class uses iTAS to discover the cloud services of an identity domain in Oracle public cloud
 * and returns the services found to the upper layer.
 *
 */
@SuppressWarnings( "restriction" )
public class TasServiceClient
{

	/**
	 * Template with one %s slot that is filled with the identity domain; a "TAS_REST_API_URL"
	 * system property with the same slot replaces it at runtime.
	 */
	public static final String TAS_REST_API_URL =
	                                                "https://itra.oraclecloud.com/itas/%s/tas/api/v1/globalServiceRegistrations";

	public static final String JSON_CONTENT_TYPE = "application/json";

	/**
	 * Null when built from a profile alone; getServices passes it to every descriptor it creates
	 * and calls setMyServicesUrl on it.
	 */
	private final CloudConnection connection;

	/**
	 * Source of the domain, user, password and optional endpoint URL, which are read again on each
	 * call so later profile edits take effect.
	 */
	private final ICloudProfile profile;

	public TasServiceClient(CloudConnection connection)
	{
		// The profile is taken from the connection, so both fields describe the same account.
		this.connection = connection;
		profile = connection.profile();
	}

	/**
	 * Constructor without a connection, used for validation
	 */
	public TasServiceClient(ICloudProfile profile)
	{
		this.connection = null;
		this.profile = profile;
	}

	/**
	 * Validate domain, user and password
	 * 
	 * @return OK status if at least one service is found, an error status otherwise
	 */
	@SuppressWarnings( "unchecked" )
    public Status validate( IProgressMonitor monitor )
	{
		String domain = profile.getIdentityDomain().content();
		String user = profile.getUser().content();
		String password = profile.getPassword().content();
		List<CloudService> list = new ArrayList<CloudService>();

		ApacheHttpClient client = new ApacheHttpClient( user, password, domain );
		// Endpoint resolution order: the property template (or the constant) formatted with the
		// domain, then the profile's TAS URL if it is non-empty, which replaces the result
		// entirely.
		String tasUrlTemplate = System.getProperty( "TAS_REST_API_URL", TAS_REST_API_URL );
		String tasUrl = String.format( tasUrlTemplate, domain );
		if( !profile.getTasUrl().empty() )
		{
			tasUrl = profile.getTasUrl().content();
		}
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON properties are ignored so extra response fields do not make parsing fail.
		mapper.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
		try
		{
			monitor.setTaskName( "Verify user login credentials..." );
			Map<String, String> headers = new HashMap<String, String>();
			headers.put( "Content-Type", JSON_CONTENT_TYPE );
			headers.put( "User-Agent", "Oracle Cloud Tools for Eclipse/12.1.3.7" );

			Map<String, String> parameters = new HashMap<String, String>();
			// Only the first page of up to 50 items is requested, since a single item is enough to
			// prove access.
			parameters.put( "limit", "50" );
			parameters.put( "offset", "0" );
			parameters.put( "excludedStatuses",
							"CANCELED,TERMINATED,ARCHIVED,SOFT_TERMINATED,PURGED" );
			parameters.put( "identityDomainName", domain );
			parameters.put( "includeCurrentUserEffectiveRoles", "true" );

			ApacheHttpClient.ResponseData rd = client.doGet( tasUrl, headers, parameters );
			// A 401 status is turned into an HttpException so the catch below maps it, like a 401
			// raised inside the client, to an authentication error.
			if( rd.statusCode == 401 )
			{
				throw new HttpException( "HTTP/1.1 401 Unauthorized" );
			}
			String out = rd.bodyText;
			if( out != null )
			{
				Map<String, Object> servicesMap = mapper.readValue( out, Map.class );
				List itemList = (List)servicesMap.get( "items" );
				// The loop body returns on the first element, so any non-empty items list yields
				// OK, while a null body or an empty list falls through to the error status at the
				// end.
				for( Iterator iterator = itemList.iterator(); iterator.hasNext(); )
				{
					// Was successful in getting a service
					return Status.createOkStatus();
				}
			}
		}
		catch( HttpException he )
		{
			// Only a message carrying the 401 text becomes an AuthenticationException; other HTTP
			// failures keep their own exception.
			if( he.getMessage().contains( "HTTP/1.1 401 Unauthorized" ) )
			{
				return Status.createErrorStatus( new AuthenticationException( "Invalid user name or password",
								he ) );
			}
			return Status.createErrorStatus( he );
		}
		catch( Exception e )
		{
			// Any other failure, such as malformed JSON or a missing "items" list causing a
			// NullPointerException, becomes an error status instead of propagating.
			return Status.createErrorStatus( e );
		}
		return Status.createErrorStatus( "Failed to connect to Oracle Public Cloud. No Cloud service is found" );
	}

	/**
	 * Returns an empty list if the profile is already disposed, and an immutable empty list on
	 * cancellation. Any failure inside the paging loop is wrapped in a RuntimeException, so
	 * callers get either the full list or an exception.
	 */
	@SuppressWarnings( "unchecked" )
	public List<CloudService> getServices( IProgressMonitor monitor )
	{
		List<CloudService> list = new ArrayList<CloudService>();
		if( profile.disposed() )
		{
			return list;
		}
		// Lowercased because it is compared with equals against each item's identity domain name
		// below; an item whose name differs only in case is skipped.
		final String domain = profile.getIdentityDomain().content().toLowerCase();
		final String user = profile.getUser().content();
		final String password = profile.getPassword().content();
		if( monitor == null )
			monitor = new NullProgressMonitor();
		if( OracleCloudTools.isDebugMode() )
		{
			System.out.println( "\nStart listing services for identity domain: " + domain );
		}
		long t1 = System.currentTimeMillis();
		ApacheHttpClient client = new ApacheHttpClient( user, password, domain );
		String tasUrlTemplate = System.getProperty( "TAS_REST_API_URL", TAS_REST_API_URL );
		String tasUrl = String.format( tasUrlTemplate, domain );
		// Disposal is checked again before the profile's URL is read.
		if( profile.disposed() )
		{
			return list;
		}
		// Unlike validate, any non-null profile URL, even an empty one, replaces the formatted
		// template.
		if( profile.getTasUrl().content() != null )
		{
			tasUrl = profile.getTasUrl().content();
		}
		monitor.worked( 25 );
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );

		// Offset starts at 0 and grows by limit after each page. With 250 items and the default
		// limit of 100, requests go out at offsets 0, 100 and 200. A non-numeric TAS_LIST_LIMIT
		// throws here, outside the try, so it is not wrapped.
		int offset = 0;
		String tasLimit = System.getProperty( "TAS_LIST_LIMIT", "100" );
		int limit = Integer.parseInt( tasLimit );
		boolean hasMore = true;
		try
		{
			while( hasMore )
			{
				// Cancellation discards descriptors already collected from earlier pages.
				if( monitor.isCanceled() )
				{
					return Collections.emptyList();
				}
				Map<String, String> headers = new HashMap<String, String>();
				headers.put( "Content-Type", JSON_CONTENT_TYPE );
				headers.put( "User-Agent", "Oracle Cloud Tools for Eclipse/12.1.3.7" );

				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put( "limit", limit + "" );
				parameters.put( "offset", offset + "" );
				parameters.put( "excludedStatuses",
								"CANCELED,TERMINATED,ARCHIVED,SOFT_TERMINATED,PURGED" );
				parameters.put( "identityDomainName", domain );
				parameters.put( "includeCurrentUserEffectiveRoles", "true" );
				if( OracleCloudTools.isDebugMode() )
				{
					System.out.println( Arrays.toString( parameters.entrySet().toArray() ) );
				}
				t1 = System.currentTimeMillis();
				ApacheHttpClient.ResponseData rd = client.doGet( tasUrl, headers, parameters );
				if( OracleCloudTools.isDebugMode() )
				{
					long t2 = System.currentTimeMillis();
					System.out.println( "---->Invoke iTAS get service elapsed time " + (t2 - t1) + "ms" );
				}
				// A transport exception or missing body aborts the whole listing: the error is
				// logged, thrown, and then wrapped again by the outer catch.
				if( rd.exception != null || rd.bodyText == null )
				{
					RuntimeException e =
									new RuntimeException( "Error refresh services from Oracle Cloud identity domain '"
																				+ domain + "'. Please check your account credentials.\n"
																				+ ( rd.exception != null && rd.exception.getMessage() != null ? rd.exception.getMessage()
													: "" ) );
					if( OracleCloudTools.isDebugMode() )
					{
						System.err.println( "HTTP Status Code=" + rd.statusCode + ", user=" + user );
					}
					CloudPlugin.log( e );
					throw e;
				}
				String out = rd.bodyText;
				Map<String, Object> cloudServiceMap = mapper.readValue( out, Map.class );
				List serviceList = (List)cloudServiceMap.get( "items" );
				// Once the profile is disposed the remaining items of this page are skipped, but
				// the outer loop still advances the offset and requests the next page while
				// hasMore is true.
				for( Iterator iterator = serviceList.iterator(); iterator.hasNext() && !profile.disposed(); )
				{
					Map<String, Object> service = (Map<String, Object>)iterator.next();
					// Each field is read with toString, so an item missing any of these keys
					// throws and ends the listing through the outer catch.
					String serviceName = service.get( "serviceInstanceName" ).toString();
					String serviceType = service.get( "serviceType" ).toString();
					String serviceId = service.get( "id" ).toString();
					String status = service.get( "status" ).toString();
					String serviceSubscriptionType = service.get( "serviceSubscriptionType" ).toString();
					if( OracleCloudTools.isDebugMode() )
					{
						System.out.println( String.format( "%s\t  %s\t\t\t,  %s\t, %s.",
														serviceId,
														serviceName,
														serviceType,
														status ) );
					}
					Map<String, String> idDomainMap = (Map<String, String>)service.get( "identityDomain" );
					// ignore services of other identity domains
					if( !domain.equals( idDomainMap.get( "name" ) ) )
					{
						continue;
					}
					// ignore "MobileEnvironment" for production service
					if( ( "MobileEnvironment".equals( serviceType ) && "PRODUCTION".equals( serviceSubscriptionType ) ) )
					{
						continue;
					}
					// Do not show TERMINATED services
					if( "TERMINATED".equals( status ) )
					{
						if( OracleCloudTools.isDebugMode() )
							System.out.println( String.format( "Service ' %s' is NOT active : %s", serviceName, status ) );
						continue;
					}
					monitor.worked( 10 );
					monitor.setTaskName( String.format( "Found %s service %s.", serviceType, serviceName ) );

					List serviceInstanceEndPoints = (List)service.get( "serviceInstanceEndPoints" );
					// Endpoints are keyed by their type in a sorted map; a repeated type keeps the
					// last URL. A MYSERVICES_HOME endpoint is also pushed onto the connection.
					Map<String, String> serviceInstanceUrls = new TreeMap<String, String>();
					for( Iterator endPointIterator = serviceInstanceEndPoints.iterator(); endPointIterator.hasNext(); )
					{
						Object endPoint = endPointIterator.next();
						Map<String, String> urlMap = (Map<String, String>)endPoint;
						String type = urlMap.get( "type" );
						String url = urlMap.get( "url" );
						serviceInstanceUrls.put( type, url );
						if( type.equals( "MYSERVICES_HOME" ) )
						{
							connection.setMyServicesUrl( url );
						}
					}
					boolean isAdminUser = false;
					String roleStatus = (String)service.get( "effectiveRolesStatus" );
					// Services whose roles are UNKNOWN, or whose effective role list is empty, are
					// dropped, so only services with at least one known role reach the type
					// dispatch.
					if( roleStatus != null && roleStatus.equals( "UNKNOWN" ) )
					{
						if( OracleCloudTools.isDebugMode() )
						{
							CloudPlugin.logWarning( String.format( "effectiveRoles for %s service %s is UNKNOWN.",
															serviceType,
															serviceName ), null );
						}
						continue;
					}
					List listOfRoles = (List)service.get( "effectiveRoles" );
					if( listOfRoles.size() == 0 )
						continue;
					if( OracleCloudTools.isDebugMode() )
					{
						System.out.println( listOfRoles );
					}
					// isAdminUser becomes true if any role map has isAdmin true and is never reset
					// afterwards; entries that are not maps are ignored.
					for( Iterator roleIterator = listOfRoles.iterator(); roleIterator.hasNext(); )
					{
						Object role = roleIterator.next();
						if( role instanceof Map )
						{
							Map<String, Object> effectiveRoles = (Map<String, Object>)role;
							Boolean isAdmin = (Boolean)effectiveRoles.get( "isAdmin" );
							if( isAdmin )
							{
								isAdminUser = isAdmin;
							}
						}
					}
					CloudService svc = null;
					if( profile.disposed() )
					{
						break;
					}
					// Most types build one descriptor into svc, which is added after the chain.
					// DBAAS and JAAS with found instances add to the list directly and leave svc
					// null.
					if( "JAVA".equals( serviceType ) )
					{
						svc = new JavaServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "APEX".equals( serviceType ) )
					{
						svc = new DatabaseServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "Storage".equals( serviceType ) )
					{
						svc = new StorageServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "APAAS".equals( serviceType ) )
					{
						svc = new ApaasServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "Messaging".equals( serviceType ) )
					{
						svc = new MessagingServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "Developer".equals( serviceType ) )
					{
						svc = new DevServiceDesc( connection, serviceName, serviceInstanceUrls );
						String dcsUrl = svc.getRestUrl();
						ICloudProfile profile = connection.profile();
						String defaultDcsBase = profile.getDevCloudBaseUrl().content();
						if( dcsUrl != null && !dcsUrl.startsWith( defaultDcsBase ) )
						{
							// dcs url is a fully qualified url; keep scheme and host as the base url
							URI uri = new URI( dcsUrl );
							String dcsBaseUrl =
											dcsUrl.substring( 0, dcsUrl.indexOf( "://" ) + 3 )
																+ uri.getHost();
							profile.setDevCloudBaseUrl( dcsBaseUrl );
						}
					}
					else if( "DBAAS".equals( serviceType ) )
					{
						// The admin flag is written to the profile only when true. The service's
						// own instances are then listed through DBaasRestServices using its REST
						// and ADMIN_CONSOLE endpoints.
						if( isAdminUser )
						{
							if( profile.disposed() )
							{
								break;
							}
							profile.setDbaasAdmin( isAdminUser );
						}

						String adminConsole = serviceInstanceUrls.get( "ADMIN_CONSOLE" );
						String restUrl = serviceInstanceUrls.get( "REST" );
						DBaasRestServices dbServices = new DBaasRestServices( connection, restUrl );
						list.addAll( dbServices.getServices( adminConsole, monitor ) );
					}
					else if( "DBBCS".equals( serviceType ) )
					{
						// DBBCS is database backup
						svc = new DatabaseBackupServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "MobilePortal".equals( serviceType ) || "MobileEnvironment".equals( serviceType ) )
					{
						// The mobile service class is loaded reflectively from an optional bundle
						// and needs a seven-argument constructor. If the bundle or constructor is
						// unavailable, a generic CloudService is used and a warning is logged.
						Bundle bundle = Platform.getBundle( "oracle.eclipse.tools.cloud.mobile" );
						Constructor ctor = null;
						if( bundle != null )
						{
							try
							{
								Class<?> cl =
												bundle.loadClass( "oracle.eclipse.tools.cloud.mobile.MobileCloudService" );
								// create MobileCloudService instance
								ctor =
												cl.getConstructor( new Class[] {
												        Object.class, String.class, Map.class, String.class,
												        String.class, String.class, String.class } );
							}
							catch( Exception e )
							{
								// mobile support is not available; fall back to a generic service below
								ctor = null;
							}
						}
						if( ctor != null )
						{
							String mcsBaseUrl = serviceInstanceUrls.get( "APP" );
							// With a constructor but no APP endpoint, svc stays null and the
							// service is not listed.
							if( mcsBaseUrl != null )
							{
								int n = mcsBaseUrl.lastIndexOf( "/" );
								mcsBaseUrl = mcsBaseUrl.substring( 0, n );
								svc =
												(CloudService)ctor.newInstance( new Object[] {
												        connection, serviceName,
												        serviceInstanceUrls, mcsBaseUrl,
												        connection.profile().getIdentityDomain().content(),
												        connection.profile().getUser().content(),
												        connection.profile().getPassword().content() } );
							}
						}
						else
						{
							CloudPlugin.logWarning( String.format( "Failed to load constructor for MobileCloudService" ),
											null );
							svc = new CloudService( connection, serviceName, serviceInstanceUrls );
						}
					}
					else if( "Compute".equals( serviceType ) )
					{
						svc = new ComputeServiceDesc( connection, serviceName, serviceInstanceUrls );
					}
					else if( "JAAS".equals( serviceType ) )
					{
						// Instances are fetched through JaasServiceClient with its own null
						// monitor. If none come back, or the call throws, a single generic
						// JAAS-typed CloudService pointing at a fixed console page stands in for
						// them.
						List<CloudService> jassList = null;
						long t3 = System.currentTimeMillis();
						try
						{
							String restUrl = serviceInstanceUrls.get( "REST" );
							String adminUrl = serviceInstanceUrls.get( "ADMIN_CONSOLE" );
							JaasServiceClient jaasServiceClient =
											new JaasServiceClient( connection, restUrl, adminUrl );
							jassList = jaasServiceClient.getServices( new NullProgressMonitor() );
							if( jassList.size() > 0 )
							{
								list.addAll( jassList );
							}
							else
							{
								serviceInstanceUrls.put( "MYSERVICES_HOME",
												"https://jaas.oraclecloud.com/administration/faces/JaasRunner.jspx" );
								svc = new CloudService( connection, serviceName, serviceInstanceUrls );
								svc.setServiceType( "JAAS" );
							}
						}
						catch( Exception e )
						{
							serviceInstanceUrls.put( "MYSERVICES_HOME",
											"https://jaas.oraclecloud.com/administration/faces/JaasRunner.jspx" );
							svc = new CloudService( connection, serviceName, serviceInstanceUrls );
							svc.setServiceType( "JAAS" );
							CloudPlugin.logWarning( "Error retrieving Java Cloud servies", e );
						}
						if( OracleCloudTools.isDebugMode() )
						{
							long t4 = System.currentTimeMillis();
							System.out.println( "Retrieve JAAS instances elapsed time " + (t4 - t3) + "ms" );
						}
					}
					else
					{
						// Unrecognized types are still listed, typed with the reported string but
						// marked as not activated.
						svc = new CloudService( connection, serviceName, serviceInstanceUrls );
						svc.setServiceType( serviceType );
						// other service types are listed as not activated
						svc.setActivated( false );
					}
					if( svc != null )
					{
						list.add( svc );
						// The admin flag is applied only to descriptors built here, not to those
						// added in bulk by the DBAAS or JAAS clients.
						svc.setAdminUser( isAdminUser );
					}
				}
				offset += limit;
				// The response's hasMore alone decides whether another page is fetched.
				hasMore = (Boolean)cloudServiceMap.get( "hasMore" );
			}
		}
		catch( Exception e )
		{
			throw new RuntimeException( "Error retrieving Cloud services.", e );
		}
		if( OracleCloudTools.isDebugMode() )
		{
			long t2 = System.currentTimeMillis();
			// t1 is reset before each request, so this figure covers time from the last page's
			// request onward, not the whole listing.
			System.out.println( "Retrieve services with iTAS elapsed time " + (t2 - t1) + "ms" );
		}
		return list;
	}

	/**
	 * Validates the profile credentials without progress reporting.
	 * 
	 * @return the validation status
	 */
	public Status validate()
	{
		// Supplies a monitor because validate(monitor) calls setTaskName on it without a null
		// check.
		return validate( new NullProgressMonitor() );
	}

}
