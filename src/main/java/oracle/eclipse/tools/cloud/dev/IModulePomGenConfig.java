/*
 * One row of the Maven artifact list: a local project name paired with the artifact id to generate
 * for it. Both values are required, so a row missing either is flagged by validation.
 */
package oracle.eclipse.tools.cloud.dev;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface IModulePomGenConfig extends Element {

	ElementType TYPE = new ElementType(IModulePomGenConfig.class);

	@Label(standard = "Project")
	@Required
	@Documentation(content = "Name of the local project ")	
	ValueProperty PROP_PROJECT_NAME = new ValueProperty(TYPE,
			"ProjectName");

	Value<String> getProjectName();
	void setProjectName(String value);

	@Label(standard = "Artifact ID")
	@Required
	ValueProperty PROP_ARTIFACT_ID = new ValueProperty(TYPE, "ArtifactId");

	Value<String> getArtifactId();
	void setArtifactId(String value);
}
