/*
 * Configures an Oracle Cloud deployment target: its name, the cloud connection profile, the Java
 * service name, the service URL, two publishing flags and a derived debug mode. The values form a
 * chain through @DependsOn. Service depends on ProfileId and ServiceUrl depends on Service, so
 * choosing another profile refreshes the service name's services. That refresh in turn recomputes
 * the default URL.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.OracleCloudTargetConfigServices;
import oracle.eclipse.tools.cloud.internal.UniqueTargetNameValidationService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.Derived;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

public interface IOracleCloudTargetConfig extends JavaServiceConnection {

	ElementType TYPE = new ElementType(IOracleCloudTargetConfig.class);

	@Type(base = Boolean.class)
	@Derived
	@Service(impl = OracleCloudTargetConfigServices.DebugModeDerivedValueService.class)
	ValueProperty PROP_DEBUG_MODE = new ValueProperty(TYPE, "DebugMode");

	@Override
	Value<Boolean> getDebugMode();

	// *** Name ***

	@Required
	@Label(standard = "na&me")
	@Services( {
			// The same uniqueness class is registered on IOracleWebLogicTargetDef, so both target
			// kinds are checked by one validation class.
			@Service(impl = UniqueTargetNameValidationService.class),
			@Service(impl = OracleCloudTargetConfigServices.NameDefaultValueService.class)})
	@Documentation(content = "The name of the Oracle Cloud instance.")
	ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name");

	void setName(String value);

	Value<String> getName();

	@Label(standard = "&Cloud connection name")
	@Required
	@Services({ 
		// A label service is registered next to the value service, so editors can show a label in
		// place of the raw stored id.
		@Service(impl = OracleCloudTargetConfigServices.CloudProfileLabelService.class),
		@Service(impl = OracleCloudTargetConfigServices.CloudProfileValueService.class)})
	@Documentation(content = "The Cloud connection of the Oracle Java Cloud service instance.")
	ValueProperty PROP_PROFILE_ID = new ValueProperty(TYPE, "ProfileId");

	void setProfileId(String value);

	Value<String> getProfileId();

	/**
	 * The default URL is recomputed when Service changes, and an explicit value set here takes
	 * precedence over that default.
	 */
	@Label(standard = "Java Cloud Service &URL")
	@Required
	@Service(impl = OracleCloudTargetConfigServices.ServiceUrlDefaultValueService.class)
	@DependsOn( "Service" )
	ValueProperty PROP_SERVICE_URL = new ValueProperty(TYPE, "ServiceUrl");

	void setServiceUrl(String value);

	Value<String> getServiceUrl();

	@Label(standard = "Ser&vice name")
	@Required
	@Services({	
		// The service name carries three services at once: a uniqueness check, a value service and
		// a default. Because the property depends on ProfileId, all three are re-evaluated when
		// the profile changes.
		@Service(impl = OracleCloudTargetConfigServices.UniqueJcsInstanceValidationService.class),
		@Service(impl = OracleCloudTargetConfigServices.JavaServiceNameValueService.class),
		@Service(impl = OracleCloudTargetConfigServices.JavaServiceNameDefaultValueService.class)
	})
	@Documentation(content = "The service name of your Java service, within your Identity Domain. The name must be unique within the Identity Domain.")
	@DependsOn( "ProfileId" )
	ValueProperty PROP_SERVICE = new ValueProperty(TYPE, "Service");

	void setService(String value);

	Value<String> getService();

	// *** PERFORM_WHITELIST_SCAN_PRIOR_TO_PUBLISH ***

	@Type(base = Boolean.class)
	@Label(standard = "perform &whitelist scan prior to publish")
	@DefaultValue(text = "true")
	@Documentation(content = "Enables the white list scan prior to publishing application to Oracle Cloud.")
	ValueProperty PROP_PERFORM_WHITELIST_SCAN_PRIOR_TO_PUBLISH = new ValueProperty(TYPE, "PerformWhitelistScanPriorToPublish"); //$NON-NLS-1$

	/**
	 * This defaults to true, so the whitelist scan runs unless it is turned off; text values are
	 * parsed as Boolean.
	 */
	void setPerformWhitelistScanPriorToPublish(final String value);

	void setPerformWhitelistScanPriorToPublish(final Boolean value);

	Value<Boolean> getPerformWhitelistScanPriorToPublish();

	// *** IGNORE_BUILD_ERROR ***

	@Label(standard = "&ignore project build errors when publishing")
	@Type(base = Boolean.class)
	@DefaultValue(text = "false")
	@Documentation(content = "Specify to continue publishing to Oracle Cloud even if there "
			+ "are build or validation errors in the Java EE project being deployed. For example,"
			+ " some XML validators may require a network connection to retrieve external XML schemas, "
			+ "and if the network is down, a validation error may be flagged."
			+ " If this option is checked, this error will not prevent "
			+ "you from deploying and running the application.")
	ValueProperty PROP_IGNORE_BUILD_ERROR = new ValueProperty(TYPE, "IgnoreBuildError");

	/**
	 * This defaults to false, so build or validation errors block publishing unless the flag is
	 * set.
	 */
	void setIgnoreBuildError(final String value);

	void setIgnoreBuildError(final Boolean value);

	/**
	 * The getter uses the is- prefix instead of get-, and the name after that prefix must still
	 * match "IgnoreBuildError".
	 */
	Value<Boolean> isIgnoreBuildError();

}
