/*
 * Defines the Sapphire model for one cloud account profile: identity, account type, credentials,
 * service endpoint URLs, and lists of JaaS, DBaaS and storage instance configurations. Several
 * values get defaults or validation from services in CloudProfileConfigServices. Running execute
 * hands the element to NewCloudProfileOpMethods, which checks the profile against the endpoint
 * that is set and then saves it.
 */
package oracle.eclipse.tools.cloud.profile;

import oracle.eclipse.tools.cloud.Debuggable;
import oracle.eclipse.tools.cloud.IJaasInstanceConfig;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.dev.internal.DevCloudConnectionConfigService;
import oracle.eclipse.tools.cloud.storage.IStorageServiceConfig;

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
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

public interface ICloudProfile extends Debuggable, ExecutableElement {

	ElementType TYPE = new ElementType( ICloudProfile.class );
    
    /**
     * The Id is required; NewCloudProfileOpMethods and the service descriptors match servers to
     * profiles by comparing this value.
     */
    @Documentation( content = "Unique Id of the Oracle Cloud connection" )
    @Required
    ValueProperty PROP_ID = new ValueProperty(TYPE, "Id");
	Value<String> getId();
	void setId(String value);
	
    /**
     * The value is stored as the ConnectionType constant name, so the default text "OPC" gives the
     * traditional account type. The "&" in labels marks the mnemonic character.
     */
    @Type( base = ConnectionType.class )
    @Label(standard = "a&ccount type")
    @DefaultValue(text="OPC")
    @Required
    ValueProperty PROP_CONNECTION_TYPE = new ValueProperty(TYPE, "ConnectionType");
	Value<ConnectionType> getConnectionType();
	void setConnectionType(String value);
	void setConnectionType(ConnectionType value);
	
	/**
	 * The default is an expression that resolves to the current IdentityDomain value, so the name
	 * follows the domain until it is set explicitly; the attached service checks that the name is
	 * unique.
	 */
	@Documentation( content = "Name of the connection to the Oracle Cloud" )
    @Label(standard="&connection name")
    @Required
    @DefaultValue(text="${ IdentityDomain }")
    @Service(impl=CloudProfileConfigServices.UniqueNameValidationService.class)
    ValueProperty PROP_CONNECTION_NAME = new ValueProperty(TYPE, "ConnectionName");
	Value<String> getConnectionName();
	void setConnectionName(String value);
	
    /**
     * When this value is not empty, profile validation in NewCloudProfileOpMethods goes through
     * DevCloudCore and skips the MCS and TAS checks.
     */
    @Label(standard="Developer Cloud &Service URL")
    @Service(impl=DevCloudConnectionConfigService.DevCloudBaseUrlValidationService.class)
    ValueProperty PROP_DEV_CLOUD_EC_URL = new ValueProperty(TYPE, "DevCloudEcUrl");
	Value<String> getDevCloudEcUrl();
	void setDevCloudEcUrl(String value);
	
	/**
	 * Required, but the attached service can supply a default value.
	 */
	@Label(standard="&identity domain")
	@Required
	@Service(impl=CloudProfileConfigServices.IdDomainDefaultValueService.class)
    @Documentation( content = "Identity Domains control authentication and authorization, i.e. who can login and what they can access once they login. " )
    ValueProperty PROP_IDENTITY_DOMAIN = new ValueProperty(TYPE, "IdentityDomain");
	Value<String> getIdentityDomain();
	void setIdentityDomain( String value );
	
	@Label(standard="&user name")
    @Required
	ValueProperty PROP_USER = new ValueProperty(TYPE, "User");
	Value<String> getUser();
	void setUser(String value);
	
	/**
	 * Marked as sensitive and bound to XML through a custom binding. On save,
	 * NewCloudProfileOpMethods also passes the value to CloudProfileUtils.saveSecurePassword.
	 */
	@Label(standard="&password")
    @Required
    @SensitiveData
    @CustomXmlValueBinding(impl=CloudProfileConfigServices.CloudPasswdDerivedValueService.class)
    ValueProperty PROP_PASSWORD = new ValueProperty(TYPE, "Password");
	Value<String> getPassword();
	void setPassword( String value );
	
	/**
	 * A Boolean property that defaults to false; the two setters accept either text or a Boolean.
	 */
	@Type(base=Boolean.class)
	@DefaultValue(text="false")
	ValueProperty PROP_DBAAS_ADMIN = new ValueProperty(TYPE, "DbaasAdmin");
	Value<Boolean> isDbaasAdmin();
	void setDbaasAdmin( String value );
	void setDbaasAdmin( Boolean value );
	
	@Label(standard="&DCS Base URL")
	@Service(impl=CloudProfileConfigServices.DcsBaseUrlDefaultValueService.class)
	ValueProperty PROP_DEV_CLOUD_BASE_URL = new ValueProperty(TYPE, "DevCloudBaseUrl");
	Value<String> getDevCloudBaseUrl();
	void setDevCloudBaseUrl(String value);
	
	/**
	 * Checked only when DevCloudEcUrl is empty. If set, validation calls
	 * "/internal-tools/1.0/envs" under this base URL.
	 */
	@Label(standard="&Mobile Cloud Service URL")
	@Service(impl=CloudConnectionConfigService.CloudBaseUrlValidationService.class)
	ValueProperty PROP_MCS_BASE_URL = new ValueProperty(TYPE, "McsBaseUrl");
	Value<String> getMcsBaseUrl();
	void setMcsBaseUrl(String value);
	
	@Label(standard="ID&M URL")
	ValueProperty PROP_IDM_URL = new ValueProperty(TYPE, "IdmUrl");
	Value<String> getIdmUrl();
	void setIdmUrl(String identityManagerUrl);
	
	/**
	 * Required, with a default from a service. The TAS client used to validate JaaS/DBaaS profiles
	 * is given the whole profile.
	 */
	@Label(standard="TAS URL")
	@Required
	@Services({ @Service(impl = CloudProfileConfigServices.TasUrlDefaultValueService.class), @Service(impl = CloudConnectionConfigService.CloudBaseUrlValidationService.class) })
	ValueProperty PROP_TAS_URL = new ValueProperty(TYPE, "TasUrl");
	Value<String> getTasUrl();
	void setTasUrl(String value);
	
	/**
	 * Each instance list is stored under its own wrapper element (jaas-instances, dbaas-instances,
	 * storage-instances), with one child element per entry.
	 */
	@Type(base = IJaasInstanceConfig.class)
	@XmlListBinding(  path = "jaas-instances", 
					mappings = @XmlListBinding.Mapping( element = "jaas", type = IJaasInstanceConfig.class ) )
	ListProperty PROP_JAAS_INSTANCES = new ListProperty(TYPE, "JaasInstances");
	ElementList<IJaasInstanceConfig> getJaasInstances();
	
	@Type(base = IDBaasInstanceConfig.class)
	@XmlListBinding(  path = "dbaas-instances", 
			mappings = @XmlListBinding.Mapping( element = "dbaas", type = IDBaasInstanceConfig.class ) )
	ListProperty PROP_DBAAS_INSTANCES = new ListProperty(TYPE, "DbaasInstances");
	ElementList<IDBaasInstanceConfig> getDbaasInstances();
	
	@Type(base = IStorageServiceConfig.class)
	@XmlListBinding(  path = "storage-instances", 
			mappings = @XmlListBinding.Mapping( element = "storage", type = IStorageServiceConfig.class ) )
	ListProperty PROP_STORAGE_INSTANCES = new ListProperty(TYPE, "StorageInstances");
	ElementList<IStorageServiceConfig> getStorageInstances();
	
	@Type(base=String.class)
    @LongString
	ValueProperty PROP_DEBUG_INFO = new ValueProperty( TYPE, "DebugInfo" );
	Value<String> getDebugInfo();
	void setDebugInfo( String value );
	
	/**
	 * Carried out by the static NewCloudProfileOpMethods.execute, which receives this element as
	 * its first argument.
	 */
	@DelegateImplementation(NewCloudProfileOpMethods.class)
	Status execute(ProgressMonitor monitor);
	
}
