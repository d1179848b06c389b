/*
 * Sapphire operation describing a push of local Eclipse projects to a Developer Cloud project. The
 * selected projects and the target CloudProject are held as transient objects and are not stored
 * as text values. The project id and connection name are required text values. The Maven, Git and
 * Hudson settings live in three implied child elements, and execute passes the whole push to
 * PushProjectsToCloudOpMethods.
 */
package oracle.eclipse.tools.cloud.dev;

import java.util.Set;

import oracle.eclipse.tools.cloud.dev.internal.PushProjectsToCloudOpMethods;

import org.eclipse.core.resources.IProject;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ExecutableElement;
import org.eclipse.sapphire.ImpliedElementProperty;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface IPushProjectsToCloudOp extends ExecutableElement {

	ElementType TYPE = new ElementType(IPushProjectsToCloudOp.class);

	/**
	 * Holds live IProject objects rather than text. The raw Set type leaves the element type
	 * unchecked by the model.
	 */
	@Type(base=Set.class)
	TransientProperty PROP_PROJECTS_TO_PUSH = new TransientProperty(TYPE,
			"ProjectsToPush");

	Transient<Set<IProject>> getProjectsToPush();
	void setProjectsToPush(Set<IProject> impls);

	/**
	 * The resolved CloudProject object is kept transiently, next to the textual CloudProjectId
	 * below.
	 */
	@Type (base=CloudProject.class)
	TransientProperty PROP_CLOUD_PROJECT = new TransientProperty(TYPE,
			"CloudProject");

	Transient<CloudProject> getCloudProject();
	void setCloudProject(CloudProject impl);
	
	@Label(standard = "&Cloud project id")
	@Documentation(content = "Name of the target Oracle Developer Cloud Service project the local projects will be pushed")
	@Required
	ValueProperty PROP_CLOUD_PROJECT_ID = new ValueProperty(TYPE,"CloudProjectId");  
	
	Value<String> getCloudProjectId();
	void setCloudProjectId(String value);
	
	@Documentation(content = "Name of the connection to the Oracle Developer Cloud Service")
	@Label(standard = "&connection name")
	@Required	
	ValueProperty PROP_CONNECTION_NAME = new ValueProperty(TYPE,"ConnectionName");

	Value<String> getConnectionName();
	void setConnectionName(String value);
	
	@Type(base=Boolean.class)
	@DefaultValue(text="true")
	ValueProperty PROP_MAVEN_BUILD = new ValueProperty(TYPE, "MavenBuild");

	Value<Boolean> getMavenBuild();
	void setMavenBuild(String value);
	void setMavenBuild(Boolean value);
	
	@Type (base=IMavenConfig.class)
	@Label(standard="Maven project build file generation")
	ImpliedElementProperty PROP_MAVEN_BUILD_ARTIFACTS_GEN_CONFIG = new ImpliedElementProperty (TYPE, "MavenBuildArtifactsGenConfig");
	
	IMavenConfig getMavenBuildArtifactsGenConfig();
	
	@Type(base= IGitConfig.class)
	@Label(standard="remote Git repo config")
	ImpliedElementProperty PROP_GIT_CONFIG = new ImpliedElementProperty(TYPE, "GitConfig");
	
	IGitConfig getGitConfig();
	
	@Type (base = IHudsonConfig.class)
	@Label(standard="Hudson project build configuration")
	ImpliedElementProperty PROP_HUDSON_CONFIG = new ImpliedElementProperty(TYPE, "HudsonConfig");
	
	IHudsonConfig getHudsonConfig();
	
	/**
	 * Performs the push through PushProjectsToCloudOpMethods, reporting progress on the monitor
	 * and returning the resulting Status.
	 */
	@DelegateImplementation(PushProjectsToCloudOpMethods.class)
	Status execute(ProgressMonitor monitor);
}
