/*
 * Binds the project element of a pom.xml, in the POM 4.0.0 namespace, to a Sapphire element.
 * Besides the inherited coordinates it holds model version, name, description and four lists:
 * dependencies, modules, repositories and the repository entries of distributionManagement.
 * PomModelFactory instantiates it over a file and fills in the coordinates.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlNamespace;
import org.eclipse.sapphire.modeling.xml.annotations.XmlSchema;

@XmlNamespace(uri = "http://maven.apache.org/POM/4.0.0")
@XmlSchema(namespace = "http://maven.apache.org/POM/4.0.0", location = "http://maven.apache.org/xsd/maven-4.0.0.xsd")
@XmlBinding(path = "project")
public interface IMavenProjectModel extends ICoordinates
{

	public static final String POM_FILE_NAME = "pom.xml";

	public static final ElementType TYPE = new ElementType(IMavenProjectModel.class);
	
	/**
	 * Reading a pom that has no modelVersion element yields 4.0.0 through this default.
	 */
	@DefaultValue(text = "4.0.0")
	ValueProperty PROP_MODEL_VERSION = new ValueProperty(TYPE, "modelVersion");
	Value<String> getModelVersion();
	void setModelVersion(String value); 
	
	/**
	 * These fields hide the same-named fields inherited from ICoordinates, so names qualified by
	 * IMavenProjectModel refer to properties of this TYPE.
	 */
	ValueProperty PROP_GROUP_ID = new ValueProperty(TYPE, "groupId");
	Value<String> getGroupId();
	void setGroupId(String value);
	
	ValueProperty PROP_ARTIFACT_ID = new ValueProperty(TYPE, "artifactId");
	Value<String> getArtifactId();
	void setArtifactId(String value);

    ValueProperty PROP_NAME = new ValueProperty(TYPE, "name");
	Value<String> getName();
	void setName(String value);
	
	ValueProperty PROP_DESCRIPTION = new ValueProperty(TYPE, "description");
	Value<String> getDescription();
	void setDescription(String value);

	/* 
	 * <dependencies>
	 *  <dependency>.....</dependency>
	 * </dependencies>
	 */
	@Type(base = IDependency.class)
	@XmlListBinding(path = "dependencies", mappings = 
	{
		@XmlListBinding.Mapping(element = "dependency", type = IDependency.class)
	})
	ListProperty PROP_DEPENDENCIES = new ListProperty(TYPE, "Dependencies");
	ElementList<IDependency> getDependencies();

	/* 
	 * <modules>
	 *  <module>.....</module>
	 * </modules>
	 */
	@Type(base = IModule.class)
	@XmlListBinding(path = "modules", mappings = 
	{
		@XmlListBinding.Mapping(element = "module", type = IModule.class)
	})
	ListProperty PROP_MODULES = new ListProperty(TYPE, "MODULES");
	ElementList<IModule> getModules();	
	
	/* 
	 * <repositories>
	 *  <repository>.....</repository>
	 * </repositories>
	 */
	@Type(base = IRepository.class)
	@XmlListBinding(path = "repositories", mappings = 
	{
		@XmlListBinding.Mapping(element = "repository", type = IRepository.class)
	})
	ListProperty PROP_REPOSITORIES = new ListProperty(TYPE, "Repositories");
	ElementList<IRepository> getRepositories();	
	
	/* 
	 * <distributionManagement>	 
	 */
	@Type(base = IRepository.class)
	@XmlListBinding(path = "distributionManagement", mappings = 
	{
		@XmlListBinding.Mapping(element = "repository", type = IRepository.class)
	})	
	ListProperty PROP_DISTRIBUTION_MANAGEMENT = new ListProperty(TYPE, "DistributionManagement");
	ElementList<IRepository> getDistributionManagement();	
	
}
