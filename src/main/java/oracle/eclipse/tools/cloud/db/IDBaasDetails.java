/*
 * Sapphire model element for a database instance's details, grouped into common, compute and
 * storage values. Sapphire binds each ValueProperty declaration to the getter and setter with the
 * matching name; the labels are used for display, and the annotations drive required checks and
 * enablement.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;

/**
 * 
 * This is the DBaaS instance details, containing service/instance creation
 * parameters.
 * 
 */
public interface IDBaasDetails extends IDBaasInstance {

	/**
	 * Element type tying this interface to its property declarations; each ValueProperty below is
	 * registered against it.
	 */
	ElementType TYPE = new ElementType( IDBaasDetails.class );

	// *** Common Details ***

	@Label( standard = "service level" )
	ValueProperty PROP_SERVICE_LEVEL = new ValueProperty( TYPE, "ServiceLevel" );

	/**
	 * Holds the ServiceLevel text; the enablement rules on BackupDestination and
	 * CloudStorageContainer below compare against this value.
	 */
	Value<String> getServiceLevel();

	void setServiceLevel( String serviceLevel );

	@Label( standard = "status" )
	ValueProperty PROP_STATUS = new ValueProperty( TYPE, "Status" );

	Value<String> getStatus();

	void setStatus( String status );

	@Label( standard = "billing frequency" )
	ValueProperty PROP_BILLING_FREQUENCY = new ValueProperty( TYPE, "BillingFrequency" );

	Value<String> getBillingFrequency();

	void setBillingFrequency( String billingFrequency );

	@Label( standard = "software release" )
	ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

	Value<String> getVersion();

	void setVersion( String version );

	@Label( standard = "software edition" )
	ValueProperty PROP_EDITION = new ValueProperty( TYPE, "Edition" );

	Value<String> getEdition();

	void setEdition( String edition );

	/**
	 * Marked required, so validation flags the element while the identity domain is empty.
	 */
	@Label( standard = "idenity domain" )
	@Required
	ValueProperty PROP_IDENTITY_DOMAIN = new ValueProperty( TYPE, "IdentityDomain" );

	Value<String> getIdentityDomain();

	void setIdentityDomain( String identityDomain );

	@Label( standard = "creation time" )
	ValueProperty PROP_CREATION_TIME = new ValueProperty( TYPE, "CreationTime" );

	Value<String> getCreationTime();

	void setCreationTime( String creationTime );

	@Label( standard = "created by" )
	ValueProperty PROP_CREATED_BY = new ValueProperty( TYPE, "CreatedBy" );

	Value<String> getCreatedBy();

	void setCreatedBy( String createdBy );

	@Label( standard = "connect string" )
	ValueProperty PROP_CONNECT_DESCRIPTOR = new ValueProperty( TYPE, "ConnectDescriptor" );

	Value<String> getConnectDescriptor();

	void setConnectDescriptor( String connectDescriptor );

	// *** Compute Details ***

	@Label( standard = "OCPUs" )
	@Type(base = Integer.class )
	ValueProperty PROP_NUMBER_OF_NODES = new ValueProperty( TYPE, "NumberOfNodes" );

	/**
	 * The property is typed as Integer, so both a string form and an Integer form of the setter
	 * are offered, while the getter returns the typed value.
	 */
	public void setNumberOfNodes( String numberOfNodes );

	public void setNumberOfNodes( Integer numberOfNodes );

	Value<Integer> getNumberOfNodes();

	@Label( standard = "memory" )
	ValueProperty PROP_MEMORY = new ValueProperty( TYPE, "Memory" );

	void setMemory( String memory );

	Value<String> getMemory();

	@Label( standard = "Public IP" )
	ValueProperty PROP_PUBLIC_IP = new ValueProperty( TYPE, "PublicIp" );

	Value<String> getPublicIp();

	void setPublicIp( String publicIp );

	@Label( standard = "SQL *Net Port" )
	ValueProperty PROP_LISTENER_PORT = new ValueProperty( TYPE, "ListenerPort" );

	/**
	 * Kept as a plain string value, unlike NumberOfNodes, so no integer conversion is applied to
	 * the port.
	 */
	Value<String> getListenerPort();

	void setListenerPort( String listenerPort );

	// *** Storage Details ****

	@Label( standard = "location" )
	ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );

	Value<String> getLocation();

	void setLocation( String location );

	/**
	 * Enabled only while ServiceLevel is 'Oracle Database Cloud Service' or 'PAAS'.
	 */
	@Enablement( expr = "${ServiceLevel == 'Oracle Database Cloud Service' || ServiceLevel == 'PAAS'}" )
	@Label( standard = "backup destination" )
	ValueProperty PROP_BACKUP_DESTINATION = new ValueProperty( TYPE, "BackupDestination" );

	Value<String> getBackupDestination();

	void setBackupDestination( String backupDestination );

	/**
	 * Enabled only when ServiceLevel is 'PAAS' and BackupDestination is 'BOTH'; it is also marked
	 * required.
	 */
	@Enablement( expr = "${ServiceLevel == 'PAAS' && BackupDestination == 'BOTH'}" )
	@Required
	@Label( standard = "cloud storage container" )
	ValueProperty PROP_CLOUD_STORAGE_CONTAINER = new ValueProperty( TYPE, "CloudStorageContainer" );

	Value<String> getCloudStorageContainer();

	void setCloudStorageContainer( String cloudStorageContainer );
}
