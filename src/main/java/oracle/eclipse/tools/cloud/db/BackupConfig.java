/*
 * Defines a Sapphire model element holding three settings for a cloud storage backup target:
 * container, user name and password. Each ValueProperty is created against TYPE with a name string
 * that must match its getter and setter pair, because Sapphire builds the implementation from this
 * interface. All three share one enablement expression, so they turn on together only when
 * ServiceLevel equals 'PAAS' and BackupDestination equals 'true', and each is marked required.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;

public interface BackupConfig extends Element {
	
	public ElementType TYPE = new ElementType( BackupConfig.class );
	
	@Label( standard = "cloud storage &container" )
	@Enablement( expr = "${ServiceLevel == 'PAAS' && BackupDestination == 'true'}" )
	@Required
	public ValueProperty PROP_CLOUD_STORAGE_CONTAINER = new ValueProperty( TYPE, "CloudStorageContainer" );

	public Value<String> getCloudStorageContainer();
	public void setCloudStorageContainer(String value);
	
	@Label( standard = "cloud storage &user name" )
	@Enablement( expr = "${ServiceLevel == 'PAAS' && BackupDestination == 'true'}" )
	@Required
	public ValueProperty PROP_CLOUD_STORAGE_USER = new ValueProperty( TYPE, "CloudStorageUser" );

	public Value<String> getCloudStorageUser();
	public void setCloudStorageUser(String value);
	
	@Label( standard = "cloud storage &password" )
	@SensitiveData
	@Enablement( expr = "${ServiceLevel == 'PAAS' && BackupDestination == 'true'}" )
	@Required
	public ValueProperty PROP_CLOUD_STORAGE_PASSWORD = new ValueProperty(TYPE,"CloudStoragePassword");

	public Value<String> getCloudStoragePassword();
	public void setCloudStoragePassword(String value);


}
