/*
 * A repository entry of a pom, used both in the repositories list and under
 * distributionManagement. It carries id, name, url, uniqueVersion and layout, and through
 * ICoordinates also the coordinate properties.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;

public interface IRepository extends ICoordinates
{

	public static final ElementType TYPE = new ElementType(IRepository.class);

	ValueProperty PROP_ID = new ValueProperty(TYPE, "id");
	public Value<String> getId();
	public void setId(String value);

	ValueProperty PROP_NAME = new ValueProperty(TYPE, "name");
	public Value<String> getName();
	public void setName(String value);
	
	ValueProperty PROP_URL = new ValueProperty(TYPE, "url");
	public Value<String> getUrl();
	public void setUrl(String value);
	
	/**
	 * Kept as a string, so any text in this element is read and written unchanged.
	 */
	ValueProperty PROP_UNIQUE_VERSION = new ValueProperty(TYPE, "uniqueVersion");
	public Value<String> getUniqueVersion();
	public void setUniqueVersion(String value);
	
	ValueProperty PROP_LAYOUT = new ValueProperty(TYPE, "layout");
	public Value<String> getLayout();
	public void setLayout(String value);

}
