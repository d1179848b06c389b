/*
 * Sapphire model element holding the Hudson options of a push: whether to create a build job, and
 * the Hudson URL to use. The URL property is enabled only while CreateHudsonBuildJob is true, and
 * its default comes from HudsonUrlDefaultValueService.
 */
package oracle.eclipse.tools.cloud.dev;

import oracle.eclipse.tools.cloud.dev.internal.OracleDeveloperCloudConfigServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;

public interface IHudsonConfig extends Element {

	ElementType TYPE = new ElementType(IHudsonConfig.class);

	@Type(base = Boolean.class)
	@Label(standard = "Create &Hudson build job")
	@DefaultValue(text = "true")
	ValueProperty PROP_CREATE_HUDSON_BUILD_JOB = new ValueProperty(TYPE,
			"CreateHudsonBuildJob");

	Value<Boolean> getCreateHudsonBuildJob();
	void setCreateHudsonBuildJob(String value);
	void setCreateHudsonBuildJob(Boolean value);

	@Label(standard = "Cloud project H&udson URL")
	@Documentation(content = "URL of the Hudson")
	@Enablement (expr = "${ CreateHudsonBuildJob }")
	@Service(impl = OracleDeveloperCloudConfigServices.HudsonUrlDefaultValueService.class)
	ValueProperty PROP_HUDSON_URL = new ValueProperty(TYPE, "HudsonUrl");

	Value<String> getHudsonUrl();
	void setHudsonUrl(String value);
}
