/*
 * Describes a Java EE (JaaS) cloud service and links it to its JaaS instance configuration and to
 * a matching remote WebLogic server. It starts out inactive and running. It adapts to
 * IJaasInstanceConfig for callers that use IAdaptable. Equality and hash code depend only on the
 * service name.
 */
package oracle.eclipse.tools.cloud.profile;

import java.util.Map;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.IJaasInstanceConfig;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.sapphire.ImageData;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class JaasServiceDesc extends CloudService implements IAdaptable {
		
	public static final String JAAS_SERVICE_CONSOLE_URL = "https://jaas.oraclecloud.com/administration/faces/JaasRunner.jspx";
	public static final ImageData IMG_JAVA_SERVICE = ImageData.readFromClassLoader(
			JaasServiceDesc.class, "images/JavaService.png" ).required();
	public static final ImageData IMG_JAVA_SERVICE_INACTIVE = ImageData.readFromClassLoader(
			JaasServiceDesc.class, "images/JavaServiceInactive.png" ).required();
	IJaasInstanceConfig jaasConfig = null;
	private boolean isRunning = true;
	/**
	 * Taken from the "ADMIN_CONSOLE" entry of the URL map. When it is null, getWebPortalUrl
	 * returns the fixed JaaS console address.
	 */
	private String url = null;
	
	public JaasServiceDesc( final CloudConnection connection, final String name, Map<String,String> urls ) {
		super( connection, name, urls );
		this.url = urls.get("ADMIN_CONSOLE");
		// Marks the service inactive from the start, so getImage returns the inactive icon until
		// setActivated(true) is called.
		setActivated(false);
	}
	
	public ImageData getImage() {
		return isActivated() ? IMG_JAVA_SERVICE : IMG_JAVA_SERVICE_INACTIVE;
	}

	public String getTypeLabel() {
		return "Java EE Applications";
	}

	public int getCategory() {
		return 40;
	}

	public String getWebPortalUrl() {
		return (url != null ) ? url : JAAS_SERVICE_CONSOLE_URL;
	}
	
	public IJaasInstanceConfig getJaasConfig() {
		return this.jaasConfig;
	}
	
	public void setJaasConfig( IJaasInstanceConfig jaasConfig ) {
		this.jaasConfig = jaasConfig;
	}
	
	/**
	 * Returns null when there is no config or it has been disposed. Otherwise it scans the
	 * registered servers, skips any that do not adapt to WeblogicServer or are not remote, and
	 * returns the first whose id matches the config's server id regardless of case.
	 */
	public WeblogicServer weblogicServer() {
		if( jaasConfig == null || jaasConfig.disposed() )
			return null;
		for( IServer server : ServerCore.getServers() ) {
			WeblogicServer wls = (WeblogicServer) server.loadAdapter( WeblogicServer.class, null );
			if( wls == null || ! wls.isRemote() )
				continue;
			if( server.getId().equalsIgnoreCase( jaasConfig.getServerId().content() ) ) {
				return wls;
			}
		}
		return null;
	}

	/**
	 * Exposes only the attached JaaS configuration, which may be null; every other adapter type
	 * gets null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if ( adapter == IJaasInstanceConfig.class ) {
			return (T) jaasConfig;
		}
		return null;
	}

	/**
	 * Compares service names only, ignoring profile and URLs, so same-named services from
	 * different profiles count as equal; hashCode uses the same name.
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj instanceof JaasServiceDesc ) {
			JaasServiceDesc otherSvc = (JaasServiceDesc) obj;
			return otherSvc.getName().equals( getName() );
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	/**
	 * Starts true and changes only through this setter.
	 */
	public void setRunning( boolean running ) {
		this.isRunning = running;
	}
	
	public boolean isRunning() {
		return isRunning;
	}


}
