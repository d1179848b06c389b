/*
 * Holds one server entry of Maven settings: an id and the credentials stored under it, each a
 * plain child element.
 */
package oracle.eclipse.tools.cloud.maven.config;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;

public interface IServer extends Element
{	
	public static final ElementType TYPE = new ElementType(IServer.class);

	ValueProperty PROP_ID = new ValueProperty(TYPE, "id");
	public Value<String> getId();
	public void setId(String id);
	
	ValueProperty PROP_USERNAME = new ValueProperty(TYPE, "username");
	public Value<String> getUsername();
	public void setUsername(String value);
	
	/**
	 * MavenSettingsModelFactory stores either the encrypted or the plain password here, depending
	 * on the security settings file and on whether encryption succeeds.
	 */
	ValueProperty PROP_PASSWORD = new ValueProperty(TYPE, "password");
	public Value<String> getPassword();
	public void setPassword(String value);
	
}
