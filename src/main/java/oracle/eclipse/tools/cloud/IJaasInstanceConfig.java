/*
 * Holds connection settings for a JCS instance. Because it extends ISshTunnelConfig and
 * JavaServiceConnection, it also carries the properties declared by those types. On top of those
 * it adds two version strings, admin credentials, the path to a local WebLogic installation, an
 * admin port, two content URLs, a server id and a domain name. Only WlsVersion, User, Password and
 * WeblogicLocation are @Required; the rest can stay empty without a validation error.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.jaas.JaasInstanceConfigServices;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.annotations.AbsolutePath;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;

public interface IJaasInstanceConfig extends ISshTunnelConfig, JavaServiceConnection {

	ElementType TYPE = new ElementType(IJaasInstanceConfig.class);

	// *** VERSION ***

	@Label(standard = "JCS version")
	ValueProperty PROP_VERSION = new ValueProperty(TYPE, "Version"); //$NON-NLS-1$

	/**
	 * WlsVersion is required while Version is not, so only a missing WlsVersion produces a
	 * validation error.
	 */
	@Label(standard = "Version")
	@Required
	ValueProperty PROP_WLS_VERSION = new ValueProperty(TYPE, "WlsVersion"); //$NON-NLS-1$
	
	@Label(standard = "&user")
	 @Required
	 @DefaultValue(text = "weblogic")
	 ValueProperty PROP_USER = new ValueProperty(TYPE, "User"); //$NON-NLS-1$
	 
	void setVersion(final String value);

	Value<String> getVersion();
	
	void setWlsVersion(final String value);

	Value<String> getWlsVersion();
	
	void setUser(final String value);

	Value<String> getUser();

	// *** PASSWORD ***

	@Label(standard = "&password")
	 @Required
	 @SensitiveData
	 @CustomXmlValueBinding(impl = JaasInstanceConfigServices.InMemoryPasswdDerivedValueService.class)
	 ValueProperty PROP_PASSWORD = new ValueProperty(TYPE, "Password"); //$NON-NLS-1$

	void setPassword(final String value);

	Value<String> getPassword();

	// *** WEBLOGIC_LOCATION ***

	 @Type(base = Path.class)
	 @Label(standard = "l&ocal installation")
	 @Required
	 @MustExist
	 @AbsolutePath
	 @Services(@Service(impl = JaasInstanceConfigServices.WlsHomeValidationService.class))
	 @ValidFileSystemResourceType(FileSystemResourceType.FOLDER)
	 @Documentation(content = "The location of the local WebLogic runtime installation.")
	 ValueProperty PROP_WEBLOGIC_LOCATION = new ValueProperty(TYPE, "WeblogicLocation"); //$NON-NLS-1$

	 /**
	  * The path must be absolute, must exist, and must be a folder, and the registered service
	  * runs on top of those checks; this setter converts the text to a Path.
	  */
	 void setWeblogicLocation(final String value);
	 
	 void setWeblogicLocation(final Path value);

	 Value<Path> getWeblogicLocation();
	 
	 /**
	  * The admin port has no default and is not required, so an unset port reads as null content.
	  */
	 @Label( standard = "Admin por&t" )
	 @Type(base = Integer.class)
	 ValueProperty PROP_ADMIN_PORT = new ValueProperty(TYPE, "AdminPort");

	 /**
	  * The text is parsed as an Integer, and text that is not a number leaves the value malformed
	  * instead of throwing.
	  */
	 void setAdminPort(final String value);
	 void setAdminPort(final Integer value);
	 Value<Integer> getAdminPort();
	 
	 /**
	  * Both content URLs are plain strings, and nothing declared here checks their format.
	  */
	 @Label( standard = "content UR&L" )
	 ValueProperty PROP_CONTENT_URL = new ValueProperty(TYPE, "ContentUrl");

	 void setContentUrl(final String value);
	 Value<String> getContentUrl();
	 
	 @Label( standard = "secure content U&RL" )
	 ValueProperty PROP_SECURE_CONTENT_URL = new ValueProperty(TYPE, "SecureContentUrl");

	 void setSecureContentUrl(final String value);
	 Value<String> getSecureContentUrl();
	 
	 /**
	  * The server id and domain name are optional free-text strings with no validation.
	  */
	 @Label( standard = "server id" )
	 ValueProperty PROP_SERVER_ID = new ValueProperty(TYPE, "ServerId");

	 void setServerId(final String value);
	 Value<String> getServerId();
	 
	 @Label( standard = "domain name" )
	 ValueProperty PROP_DOMAIN_NAME = new ValueProperty(TYPE, "DomainName");

	 void setDomainName(final String value);
	 Value<String> getDomainName();
}
