/*
 * A dependency entry of a pom: Maven coordinates plus scope, system path and type.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;

public interface IDependency extends ICoordinates 
{
	public static final ElementType TYPE = new ElementType(IDependency.class);

	@Type(base=ScopeType.class)
	ValueProperty PROP_SCOPE = new ValueProperty(TYPE, "scope");
	Value<ScopeType> getScope();
	void setScope(String value);
	void setScope(ScopeType value);
	

	ValueProperty PROP_SYSTEM_PATH = new ValueProperty(TYPE, "systemPath");
	Value<String> getSystemPath();
	void setSystemPath(String value);
	
	ValueProperty PROP_TYPE = new ValueProperty(TYPE, "type");
	Value<String> getType();
	void setType(String type);
}
