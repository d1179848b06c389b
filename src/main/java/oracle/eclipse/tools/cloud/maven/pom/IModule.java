/*
 * Binds one module entry of a pom, whose only value is the module name.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IModule extends Element
{	
	public static final ElementType TYPE = new ElementType(IModule.class);

	/**
	 * The empty path binds the name to the text of the module element itself rather than to a
	 * child element.
	 */
	@XmlBinding(path = "")
	ValueProperty PROP_NAME = new ValueProperty(TYPE, "name");
	public Value<String> getName();
	public void setName(String id);

}
