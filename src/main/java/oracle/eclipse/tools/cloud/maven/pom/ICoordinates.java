/*
 * Declares the Maven coordinates shared by the project, dependency and repository element types.
 * With no explicit XML binding, each property maps to the child element of the same name.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;

public interface ICoordinates extends Element 
{
	ElementType TYPE = new ElementType(ICoordinates.class);
	
	ValueProperty PROP_GROUP_ID = new ValueProperty(TYPE, "groupId");
	Value<String> getGroupId();
	void setGroupId(String value);
	
	ValueProperty PROP_ARTIFACT_ID = new ValueProperty(TYPE, "artifactId");
	Value<String> getArtifactId();
	void setArtifactId(String value);
	
	ValueProperty PROP_VERSION = new ValueProperty(TYPE, "version");
	Value<String> getVersion();
	void setVersion(String value);
	
	ValueProperty PROP_PACKAGING = new ValueProperty(TYPE, "packaging");
	Value<String> getPackaging();
	void setPackaging(String value);
}
