/*
 * Declares the Sapphire model element that holds SSH tunnel settings: user, host, port, private
 * key file with passphrase, and an on/off switch. Each property pairs a static ValueProperty,
 * whose annotations give its label, default, validation and storage, with getter and setter
 * methods that the framework implements. OracleCloudSshTunnel.Factory reads user, host and port to
 * build its cache key, and reads the key file and passphrase when it creates a tunnel.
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
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;

public interface ISshTunnelConfig extends Debuggable {
	/**
	 * TYPE must be declared before the ValueProperty constants, because static fields initialise
	 * in textual order and each constant registers against TYPE.
	 */
	ElementType TYPE = new ElementType(ISshTunnelConfig.class);

	// *** Id ***
	@Label(standard = "id")
	ValueProperty PROP_ID = new ValueProperty(TYPE, "Id");

	Value<String> getId();

	void setId(String value);

	// *** Name ***
	@Label(standard = "name")
	ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name");

	Value<String> getName();

	void setName(String value);

	// *** PrivateKeyLocation ***

	@Type(base = Path.class)
	@Label(standard = "Pri&vate key file")
	@Required
	@MustExist
	@AbsolutePath
	@ValidFileSystemResourceType(FileSystemResourceType.FILE)
	@Documentation(content = "The location of the private key used by SSH public key authentication.")
	ValueProperty PROP_PRIVATE_KEY_LOCATION = new ValueProperty(TYPE, "PrivateKeyLocation");

	Value<Path> getPrivateKeyLocation();

	/**
	 * Text and Path setters store the same property; the annotations make a relative path or a
	 * missing file fail validation.
	 */
	void setPrivateKeyLocation(String value);

	void setPrivateKeyLocation(Path value);

	// *** Passphrase ***

	@Label(standard = "passphras&e")
	@SensitiveData
	@CustomXmlValueBinding(impl = JaasInstanceConfigServices.InMemoryPasswdDerivedValueService.class)
	ValueProperty PROP_PASSPHRASE = new ValueProperty(TYPE, "Passphrase");

	Value<String> getPassphrase();

	void setPassphrase(String value);

	// *** SSH User ***

	@Label(standard = "SSH user name")
	@Required
	@DefaultValue(text = "opc")
	ValueProperty PROP_SSH_USER = new ValueProperty(TYPE, "SshUser");

	Value<String> getSshUser();

	void setSshUser(String value);

	// *** Host ***

	@Label(standard = "&hostname")
	@Required
	ValueProperty PROP_ADMIN_HOST = new ValueProperty(TYPE, "AdminHost");

	Value<String> getAdminHost();

	void setAdminHost(String value);
	
	// *** SSH Port ***

	@Label(standard = "&SSH port")
	@Required
	@Type(base = Integer.class)
	@DefaultValue(text = "9001")
	ValueProperty PROP_SSH_PORT = new ValueProperty(TYPE, "SshPort");

	Value<Integer> getSshPort();

	void setSshPort(String value);

	void setSshPort(Integer value);

	// *** SSH enabled ***
	@Type(base = Boolean.class)
	@Label(standard = "Connect through SS&H")
	@DefaultValue(text = "true")
	ValueProperty PROP_SSH_ENABLED = new ValueProperty(TYPE, "SShEnabled");

	Value<Boolean> isSshEnabled();

	void setSshEnabled(Boolean value);

	void setSshEnabled(String value);

}
