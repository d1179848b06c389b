/*
 * Sapphire operation element for generating Maven build files and for installing WebLogic system
 * libraries into a Maven repository. GenerateBuildFiles gates the group id, the module list and
 * the repository URL through their Enablement expressions. Turning it off disables all three
 * together. Calling execute hands the work to MavenConfigOpMethods2.
 */
package oracle.eclipse.tools.cloud.dev;

import oracle.eclipse.tools.cloud.dev.internal.MavenConfigOpMethods2;
import oracle.eclipse.tools.cloud.dev.internal.OracleDeveloperCloudConfigServices;

import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ExecutableElement;
import org.eclipse.sapphire.ListProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.FixedOrderList;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

public interface IMavenConfig extends ExecutableElement {

	ElementType TYPE = new ElementType(IMavenConfig.class);

	@Type(base = Boolean.class)
	@Label(standard = "&Generate or update Maven artifacts for build in Developer Cloud.")
	@Documentation(content = "Generate or update Maven build files and deploy project dependencies to remote Maven repository")
	@DefaultValue(text = "true")
	ValueProperty PROP_GENERATE_BUILD_FILES = new ValueProperty(TYPE,
			"GenerateBuildFiles");

	Value<Boolean> getGenerateBuildFiles();
	void setGenerateBuildFiles(String value);
	void setGenerateBuildFiles(Boolean value);
	
	@Label(standard = "&Maven group id")
	@Required
	@Documentation(content = "Maven groupId to identify your project uniquely across all projects. Should follow the package name rules.")
	@Enablement (expr = "${ GenerateBuildFiles }")
	ValueProperty PROP_GROUP_ID = new ValueProperty(TYPE, "groupId");

	Value<String> getGroupId();
	void setGroupId(String value);

	@Label(standard = "Maven &artifact IDs")
	@Type(base = IModulePomGenConfig.class)
	@Enablement (expr = "${ GenerateBuildFiles }")
	@FixedOrderList
	@Documentation(content = "List of project module and libraries to generate Maven build artifacts")
	ListProperty PROP_PROJECT_MODULES = new ListProperty(TYPE,
			"ProjectModules");

	ElementList<IModulePomGenConfig> getProjectModules();

	@Type(base = Boolean.class)
	@Label(standard = "install WebLogic system &libraries to Maven repository")
	@DefaultValue(text = "true")
	ValueProperty PROP_INSTALL_WEBLOGIC_SYSTEM_LIBS_TO_MAVEN_REPO = new ValueProperty(TYPE,
			"InstallWeblogicSystemLibsToMavenRepo");

	Value<Boolean> getInstallWeblogicSystemLibsToMavenRepo();
	void setInstallWeblogicSystemLibsToMavenRepo(String value);
	void setInstallWeblogicSystemLibsToMavenRepo(Boolean value);
	
	@Documentation(content = "URL of the project specific remote Maven repository")
	@Enablement (expr = "${ GenerateBuildFiles }")
	@ReadOnly
	@Service(impl = OracleDeveloperCloudConfigServices.MavenUrlDefaultValueService.class)
	ValueProperty PROP_MAVEN_REPOSITORY_URL = new ValueProperty(TYPE, "MavenRepositoryUrl");

	Value<String> getMavenRepositoryUrl();
	void setMavenRepositoryUrl(String value);

	/**
	 * Runs the Maven step through MavenConfigOpMethods2, reporting progress on the given monitor
	 * and returning a Status for the outcome.
	 */
	@DelegateImplementation(MavenConfigOpMethods2.class)
	Status execute(ProgressMonitor monitor);
}
